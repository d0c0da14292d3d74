package com.velrerel.callingcardplus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ServerTalk implements Runnable {
	protected String serverMessage;
	static final int SERVER_ERROR  = -1;  // server error (real error or transient)
	static final int SERVER_OK     = 0;
	static final int SERVER_BUSY   = 1;   // request still in progress

	static final int MAX_NUM_THREADS = 100;
	static int threadIndex = 0;
	static volatile int [] savedServerStatus = new int [MAX_NUM_THREADS];
	static String [] savedServerMessage = new String [MAX_NUM_THREADS];

	protected int myThreadId = getNextThreadId();

	synchronized int getNextThreadId() {
		threadIndex += 1;
		if (threadIndex >= MAX_NUM_THREADS)
			threadIndex = 0;
		return threadIndex;
	}

	public ServerTalk() {
		savedServerStatus[myThreadId] = SERVER_BUSY;
	}

	public int getThreadId() {
		return myThreadId;
	}

	/**
	 * Each sub-class needs to prepare an HTTP POST request as well as process the response. The POST request to
	 * be returned from prepareHttpPostRequest() and the response will be passed into processHttpPostResponse().
	 *
	 * The following doAction() and run() methods implement a POST sequence in which a customized HTTP Post request
	 * is sent and response is returned. The response may contain the error/status code from server.
	 */

	public void run() {
		int serverStatus;

		try {
			boolean status = doAction();
			serverStatus = status? SERVER_OK : SERVER_ERROR;
		} catch (NspNetworkException e) {
			Log.w("velrerel", "IO error when talking to server. Probably network problem? Error msg: " + e.toString());
			e.printStackTrace();
			serverStatus = SERVER_ERROR;
			serverMessage = "Server is not reachable. Please check your network connections and try again.";
		} catch (Exception e) {
			Log.e("velrerel", "Unexpected exception in ServerTalk::run(): " + e.toString());
			e.printStackTrace();
			serverStatus = SERVER_ERROR;
			serverMessage = "Internal exception (" + e.toString() + "). Pleaes report to your application/service provider.";
		}

		synchronized (ServerTalk.class) {
			savedServerMessage[myThreadId] = serverMessage;
			savedServerStatus[myThreadId] = serverStatus;
		}
	}

	boolean doAction() throws Exception {
		HttpPost post = prepareHttpPostRequest();
		if (null == post)
			return false;

		// generates random signature and add into header
		String s = httpEntityToString(post.getEntity());
		String rs = RandomSignature.generate(s);
		post.addHeader("X-netspectrum-random-signature", rs);

		HttpParams httpParams = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParams, C.TIMEOUT_HTTP_CONNECTION);
		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParams, C.TIMEOUT_SOCKET_IO);
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpResponse response;
		try {
			response = client.execute(post);
		} catch (IOException e) {
			throw new NspNetworkException("doAction() failed to execute client.execute(post);");
		}
		int status = response.getStatusLine().getStatusCode();
		// both 200 OK and 204 No Content are accepted
		if (status != HttpStatus.SC_OK && status != HttpStatus.SC_NO_CONTENT) {
			Log.e("velrerel", "ServerTalk::doAction() - HTTP return status is not OK," + status);
			Log.d("velrerel", "Dump http response : " + this.httpEntityToString(response.getEntity()));
			throw new NspProtocolException("HTTP return status is not OK," + status);
		}

		return processHttpPostResponse(response);
	}

	/**
	 * Prepares an HTTP POST Request. Must be implemented by each sub class.
	 */
	abstract HttpPost prepareHttpPostRequest() throws IOException;

	/**
	 * Parses HTTP POST Response. Must be implemented by each sub class.
	 * @return boolean value to indicate success or not
	 */
	abstract boolean processHttpPostResponse(HttpResponse response) throws Exception;

	HashMap<String, String> parseHttpResponse(HttpResponse response)
			throws NspProtocolException, XmlPullParserException, IOException {
		return NspXmlParser.parseServerResponse(response.getEntity().getContent());
	}

	protected String httpEntityToString(HttpEntity en) throws IOException {
		String s;
		if (null == en)
			s = "(null)";
		else {
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			en.writeTo(ostream);
			s = ostream.toString();
		}
		return s;
	}

}
