/*
 * Signs a request body by appending a fixed suffix, taking its MD5 hash as a positive number and
 * multiplying it by a random factor from 1 to 15, written in hex. check recomputes the hash and
 * accepts a signature that divides by it exactly with a quotient in that range. For example, hash
 * H with factor 7 gives hex of 7H, which divides back to 7 with zero remainder.
 */
package com.velrerel.callingcardplus;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RandomSignature {

    private static byte[] md5sum(String text) {
		MessageDigest msgDigest = null;
		try {
			msgDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		msgDigest.update(text.getBytes());
		return msgDigest.digest();
	}

    static String generate(String text) {
		text = text + "SIGNATURE_SALT_PLACEHOLDER";
		byte[] hash_byte = md5sum(text);
		BigInteger bi = new BigInteger(1, hash_byte);
		int rand = (int) (Math.random()*15) + 1;
		return bi.multiply(BigInteger.valueOf(rand)).toString(16);
    }

	static Boolean check(String text, String sig) {
		text = text + "SIGNATURE_SALT_PLACEHOLDER";
		byte[] hash_byte = md5sum(text);
		BigInteger bi = new BigInteger(1, hash_byte);
		BigInteger sig_bi;
		try {
			sig_bi = new BigInteger(sig, 16);
		} catch (NumberFormatException e) {
			return false;
		}
		// generate() gives the hash times a factor from 1 to 15
		BigInteger[] factor_remainder = sig_bi.divideAndRemainder(bi);
		return (factor_remainder[1].signum() == 0 && factor_remainder[0].signum() > 0
				&& factor_remainder[0].compareTo(BigInteger.valueOf(15)) <= 0) ? true : false;
	}
}
