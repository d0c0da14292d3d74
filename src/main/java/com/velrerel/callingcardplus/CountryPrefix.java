/*
 * Maps between two-letter country codes, telephone country prefixes and dialing-out (IDD)
 * prefixes, using the static table ctable and, for numbers under +1, the area-code table atable.
 * Every lookup is a linear scan in table order in which the first matching row wins, so row order
 * and the SHARED column decide which country owns a prefix that several rows use. getCountryCode
 * resolves a number by its leading digits and passes +1 numbers not claimed by a four-digit row to
 * getPlus1CountryCode, which matches the area code. getInternationalPrefix returns the IDD of the
 * first row whose prefix matches, and prefixSanityCheck only logs inconsistencies in ctable. A
 * lookup that finds no row returns -1 or an empty string instead of throwing.
 */
package com.velrerel.callingcardplus;

import android.util.Log;

/**
 * Everything here is static; the class holds no instance state.
 */
public class CountryPrefix
{
	// country table columns: country code, country prefix, international dialing prefix,
	// shared code (null - not shared), GMT offset, capital city, country name
	
	public static int CODE = 0;
	/**
	 * Digits of the country calling code with no '+' or IDD in front. Lookups use startsWith, so a
	 * row's prefix also matches every longer number that begins with it.
	 */
	public static int PREFIX = 1;
	/**
	 * May be null: the tl row has no IDD, and getInternationalPrefix returns that null unchanged.
	 */
	public static int IDD = 2;
	/**
	 * Values used are null, "1", "0" and "-1". getCountryCode accepts only null or "1", so among
	 * rows sharing a prefix the "1" row owns it. prefixSanityCheck treats any non-null value as
	 * marked shared.
	 */
	public static int SHARED = 3;
	/**
	 * Hours as decimal strings, including fractions such as "5.75" or "-4.5", parsed only by
	 * prefixSanityCheck.
	 */
	public static int GMT_OFFSET = 4;
	/**
	 * CAPITAL and COUNTRY exist only in seven-entry rows, so check the row length before reading
	 * them.
	 */
	public static int CAPITAL = 5;
	public static int COUNTRY = 6;
			
	/**
	 * Most rows have seven entries, but the xk and ps rows stop after SHARED, so any code reading
	 * GMT_OFFSET, CAPITAL or COUNTRY must check the length first, as prefixSanityCheck does. Row
	 * order affects results because lookups take the first match. For example, ag ("1268") comes
	 * before ca ("1"), so getInternationalPrefix gives "11" for 1268 numbers.
	 */
	public final static String[][] ctable =
	{
		{ "ag", "1268", "11", null, "-4", "Saint John's", "Antigua and Barbuda" },	
		{ "af", "93", "00", null, "4.5", "Kabul", "Afghanistan" },
		{ "al", "355", "00", null, "1", "Tirana", "Albania" },
		{ "dz", "213", "00", null, "1", "Algiers", "Algeria" },
		{ "as", "1684", "011", null, "-11", "Pago Pago", "American Samoa" },
		{ "at", "43", "00", null, "1", "Vienna", "Austria" },
		{ "au", "61", "0011", "1", "10", "Canberra", "Australia" },
		{ "bs", "1242", "011", null, "-5", "Nassau", "Bahamas" },
		{ "bh", "973", "00", null, "3", "Manama", "Bahrain" },
		{ "bd", "880", "00", null, "6", "Dhaka", "Bangladesh" },
		{ "bb", "1246", "011", null, "-4", "Bridgetown", "Barbados" },
		{ "by", "375", "810", null, "3", "Minsk", "Belarus" },
		{ "be", "32", "00", null, "1", "Brussels", "Belgium" },
		{ "bz", "501", "00", null, "-6", "Belmopan", "Belize" },
		{ "bj", "229", "00", null, "1", "Porto-Novo", "Benin" },
		{ "bm", "1441", "011", null, "-4", "Hamilton", "Bermuda" },
		{ "bt", "975", "00", null, "6", "Thimphu", "Bhutan" },
		{ "bo", "591", "0010", null, "-4", "Sucre", "Bolivia" },
		{ "ba", "387", "00", null, "1", "Sarajevo", "Bosnia and Herzegovina" },
		{ "bw", "267", "00", null, "2", "Gaborone", "Botswana" },
		{ "br", "55", "0014", null, "-3", "Brasilia", "Brazil" },
		{ "vg", "1284", "011", null, "-4", "Road Town", "British Virgin Islands" },		
		{ "bn", "673", "00", null, "8", "Bandar Seri Begawan", "Brunei" },
		{ "bg", "359", "00", null, "2", "Sofia", "Bulgaria" },
		{ "bf", "226", "00", null, "0", "Ouagadougou", "Burkina Faso" },
		{ "mm", "95", "00", null, "6.5", "Naypyidaw", "Myanmar" },		
		{ "bi", "257", "00", null, "2", "Bujumbura", "Burundi" },
		{ "kh", "855", "001", null, "7", "Phnom Penh", "Cambodia" },
		{ "cm", "237", "00", null, "1", "Yaounde", "Cameroon" },
		{ "ca", "1", "011", "-1", "-5", "Ottawa", "Canada" },
		{ "cv", "238", "00", null, "-1", "Praia", "Cape Verde" },
		{ "ky", "1345", "011", null, "-5", "George Town", "Cayman Islands" },	
		{ "cf", "236", "00", null, "1", "Bangui", "Central African Republic" },
		{ "td", "235", "15", null, "1", "N'Djamena", "Chad" },
		{ "cl", "56", "00", null, "-4", "Santiago", "Chile" },
		{ "cn", "86", "00", null, "8", "Beijing", "China" },
		{ "cx", "61", "0011", "0", "7", "Flying Fish Cove", "Christmas Island" },
		{ "cc", "61", "0011", "0", "6.5", "West Island", "Cocos (Keeling) Islands" },			
		{ "co", "57", "005", null, "-5", "Bogota", "Colombia" },
		{ "km", "269", "00", null, "3", "Moroni", "Comoros" },
		{ "ck", "682", "00", null, "-10", "Avarua", "Cook Islands" },	
		{ "cr", "506", "00", null, "-6", "San Jose", "Costa Rica" },
		{ "hr", "385", "00", null, "1", "Zagreb", "Croatia" },
		{ "cu", "53", "119", null, "-5", "Havana", "Cuba" },
		{ "cy", "357", "00", null, "2", "Nicosia", "Cyprus" },
		{ "cz", "420", "00", null, "1", "Prague", "Czech Republic" },
		{ "cd", "243", "00", null, "1", "Kinshasa", "Democratic Republic of the Congo" },
		{ "dk", "45", "00", null, "1", "Copenhagen", "Denmark" },
		{ "dj", "253", "00", null, "3", "Djibouti", "Djibouti" },
		{ "dm", "1767", "011", null, "-4", "Roseau", "Dominica" },
		{ "do", "1", "011", "-1", "-4", "Santo Domingo", "Dominican Republic" },					
		{ "ec", "593", "00", null, "-5", "Quito", "Ecuador" },
		{ "eg", "20", "00", null, "2", "Cairo", "Egypt" },
		{ "sv", "503", "00", null, "-6", "San Salvador", "El Salvador" },
		{ "gq", "240", "00", null, "1", "Malabo", "Equatorial Guinea" },
		{ "er", "291", "00", null, "3", "Asmara", "Eritrea" },
		{ "ee", "372", "00", null, "2", "Tallinn", "Estonia" },
		{ "et", "251", "00", null, "3", "Addis Ababa", "Ethiopia" }, 
		{ "fk", "500", "00", null, "-4", "Stanley", "Falkland Islands" },
		{ "fo", "298", "00", null, "0", "Torshavn", "Faroe Islands" },
		{ "fj", "679", "00", null, "12", "Suva", "Fiji" },
		{ "fi", "358", "00", null, "2", "Helsinki", "Finland" },
		{ "fr", "33", "00", null, "1", "Paris", "France" },
		{ "pf", "689", "00", null, "-10", "Papeete", "French Polynesia" },
		{ "ga", "241", "00", null, "1", "Libreville", "Gabon" },
		{ "gm", "220", "00", null, "0", "Banjul", "The Gambia" },
		{ "ge", "995", "810", null, "4", "Tbilisi", "Georgia" },
		{ "de", "49", "00", null, "1", "Berlin", "Germany" },
		{ "gh", "233", "00", null, "0", "Accra", "Ghana" },
		{ "gi", "350", "00", null, "1", "Gibraltar", "Gibraltar" },
		{ "gr", "30", "00", null, "2", "Athens", "Greece" },
		{ "gl", "299", "009", null, "-3", "Nuuk", "Greenland" },
		{ "gd", "1473", "011", null, "-4", "St. George's", "Grenada" },
		{ "gu", "1671", "011", null, "10", "Hagatna", "Guam" },
		{ "gt", "502", "00", null, "-6", "Guatemala City", "Guatemala" },
		{ "gn", "224", "00", null, "0", "Conakry", "Guinea" },
		{ "gw", "245", "00", null, "0", "Bissau", "Guinea-Bissau" },
		{ "gy", "592", "00", null, "-4", "Georgetown", "Guyana" },
		{ "ht", "509", "00", null, "-5", "Port-au-Prince", "Haiti" },
		{ "va", "39", "00", "0", "1", "Vatican City", "Vatican City" },
		{ "hn", "504", "00", null, "-6", "Tegucigalpa", "Honduras" },
		{ "hk", "852", "001", null, "8", "Hong Kong", "Hong Kong" },
		{ "hu", "36", "00", null, "1", "Budapest", "Hungary" },
		{ "is", "354", "00", null, "0", "Reykjavik", "Iceland" },
		{ "in", "91", "00", null, "5.5", "New Delhi", "India" }, 	
		{ "id", "62", "001", null, "7", "Jakarta", "Indonesia" },
    { "ir", "98", "00", null, "3.5", "Tehran", "Iran" },
    { "iq", "964", "00", null, "3", "Baghdad", "Iraq" },
    { "ie", "353", "00", null, "0", "Dublin", "Republic of Ireland" },
    { "im", "44", "00", "0", "0", "Douglas", "Isle of Man" },		
    { "il", "972", "00", null, "2", "Jerusalem", "Israel" },
    { "it", "39", "00", "1", "1", "Rome", "Italy" },
    { "ci", "225", "00", null, "0", "Yamoussoukro", "Ivory Coast" },
    { "jm", "1876", "011", null, "-5", "Kingston", "Jamaica" },
    { "jp", "81", "010", null, "9", "Tokyo", "Japan" },
    { "jo", "962", "00", null, "2", "Amman", "Jordan" },		
    { "kz", "7", "810", "0", "6", "Astana", "Kazakhstan" },
    { "ke", "254", "000", null, "3", "Nairobi", "Kenya" },
    { "ki", "686", "00", null, "12", "Tarawa", "Kiribati" },
    { "xk", "381", "00", "0" },	
    { "kw", "965", "00", null, "3", "Kuwait City", "Kuwait" },
    { "kg", "996", "00", null, "6", "Bishkek", "Kyrgyzstan" },
    { "la", "856", "00", null, "7", "Vientiane", "Laos" },
    { "lv", "371", "00", null, "2", "Riga", "Latvia" },
    { "lb", "961", "00", null, "2", "Beirut", "Lebanon" },
    { "ls", "266", "00", null, "2", "Maseru", "Lesotho" },
    { "lr", "231", "00", null, "0", "Monrovia", "Liberia" },
    { "ly", "218", "00", null, "2", "Tripoli", "Libya" },
    { "li", "423", "00", null, "1", "Vaduz", "Liechtenstein" },
    { "lt", "370", "00", null, "2", "Vilnius", "Lithuania" },
    { "lu", "352", "00", null, "1", "Luxembourg", "Luxembourg" },
    { "mo", "853", "00", null, "8", "Macau", "Macau" },
    { "mk", "389", "00", null, "1", "Skopje", "Republic of Macedonia" },
    { "mg", "261", "00", null, "3", "Antananarivo", "Madagascar" },
    { "mw", "265", "00", null, "2", "Lilongwe", "Malawi" },
    { "my", "60", "00", null, "8", "Kuala Lumpur", "Malaysia" },
    { "mv", "960", "00", null, "5", "Male", "Maldives" },
    { "ml", "223", "00", null, "0", "Bamako", "Mali" },
    { "mt", "356", "00", null, "1", "Valletta", "Malta" },
    { "mh", "692", "00", null, "12", "Majuro", "Marshall Islands" },
    { "mr", "222", "00", null, "0", "Nouakchott", "Mauritania" },
    { "mu", "230", "020", null, "4",  "Port Louis", "Mauritius" },
    { "yt", "262", "00", null, "3", "Mamoudzou", "Mayotte" },
    { "mx", "52", "00", null, "6", "Mexico City", "Mexico" },
    { "fm", "691", "011", null, "11", "Palikir", "Federated States of Micronesia" },
    { "md", "373", "00", null, "2", "Chisinau", "Moldova" },
    { "mc", "377", "00", null, "1", "Monaco", "Monaco" },
    { "mn", "976", "001", null, "8", "Ulan Bator", "Mongolia" },
    { "me", "382", "99", null, "1", "Podgorica", "Montenegro" },
    { "ms", "1664", "011", null, "-4", "Plymouth", "Montserrat" },
    { "ma", "212", "00", null, "0", "Rabat", "Morocco" },
    { "mz", "258", "00", null, "2", "Maputo", "Mozambique" },
    { "na", "264", "00", null, "1", "Windhoek", "Namibia" },
    { "nr", "674", "00", null, "12", "Yaren", "Nauru" },
    { "np", "977", "00", null, "5.75", "Kathmandu", "Nepal" },
    { "nl", "31", "00", null, "1", "Amsterdam", "Netherlands" },
    { "an", "599", "00", null, "-4", "Willemstad", "Netherlands Antilles" },
    { "nc", "687", "00", null, "11", "Noumea", "New Caledonia" },
    { "nz", "64", "00", null, "12", "Wellington", "New Zealand" },
    { "ni", "505", "00", null, "-6", "Managua", "Nicaragua" },
    { "ne", "227", "00", null, "1", "Niamey", "Niger" },
    { "ng", "234", "009", null, "1", "Abuja", "Nigeria" },
    { "nu", "683", "00", null, "-11", "Alofi", "Niue" },
    { "nf", "672", "00", "0", "11.5", "Kingston", "Norfolk Island" },
    { "kp", "850", "00", null, "9", "Pyongyang", "North Korea" },
    { "mp", "1670", "011", null, "10", "Capital Hill", "Northern Mariana Islands" },
    { "no", "47", "00", null, "1", "Oslo", "Norway" },
    { "om", "968", "00", null, "4", "Muscat", "Oman" },
    { "pk", "92", "00", null, "5", "Islamabad", "Pakistan" },
    { "pw", "680", "00", null, "9", "Melekeok", "Palau" },
    { "pa", "507", "00", null, "-5", "Panama", "Panama" },
    { "pg", "675", "05", null, "10", "Port Moresby", "Papua New Guinea" },
    { "py", "595", "002", null, "-4", "Asuncion", "Paraguay" },
    { "pe", "51", "00", null, "-5", "Lima", "Peru" },
    { "ph", "63", "00", null, "8", "Manila", "Philippines" },
    { "pn", "870", "00", null, "-8", "Adamstown", "Pitcairn Islands" },
    { "pl", "48", "00", null, "1", "Warsaw", "Poland" },
    { "ps", "970", "00", null },
    { "pt", "351", "00", null, "0", "Lisbon", "Portugal" },
    { "pr", "1", "011", "-1", "-4", "San Juan", "Puerto Rico" },
    { "qa", "974", "00", null, "3", "Doha", "Qatar" },
    { "cg", "242", "00", null, "1", "Brazzaville", "Republic of the Congo" },
    { "ro", "40", "00", null, "2", "Bucharest", "Romania" },
    { "ru", "7", "810", "1", "3", "Moscow", "Russia" },
    { "rw", "250", "00", null, "2", "Kigali", "Rwanda" },
    { "bl", "590", "00", null, "-4", "Gustavia", "Saint Barthelemy" },
    { "sh", "290", "00", null, "0", "Jamestown", "Saint Helena, Ascension and Tristan da Cunha" },
    { "kn", "1869", "011", null, "-4", "Basseterre", "Saint Kitts and Nevis" },
    { "lc", "1758", "011", null, "-4", "Castries", "Saint Lucia" },
    { "mf", "1599", "011", null, "-4", "Marigot", "Collectivity of Saint Martin" },
    { "pm", "508", "00", null, "-3", "Saint-Pierre", "Saint Pierre and Miquelon" },
    { "vc", "1784", "011", null, "-4", "Kingstown", "Saint Vincent and the Grenadines" },
    { "ws", "685", "00", null, "-11", "Apia", "Samoa" },
    { "sm", "378", "00", null, "1", "City of San Marino", "San Marino" },
    { "st", "239", "00", null, "0", "Sao Tome", "Sao Tome and Principe" },
    { "sa", "966", "00", null, "3", "Riyadh", "Saudi Arabia" },
    { "sn", "221", "00", null, "0", "Dakar", "Senegal" },
    { "rs", "381", "99", "1", "1", "Belgrade", "Serbia" },			
    { "sc", "248", "00", null, "4", "Victoria", "Seychelles" },
    { "sl", "232", "00", null, "0", "Freetown", "Sierra Leone" },
    { "sg", "65", "001", null, "8", "Singapore", "Singapore" },
    { "sk", "421", "00", null, "1", "Bratislava", "Slovakia" },
    { "si", "386", "00", null, "1", "Ljubljana", "Slovenia" },
    { "sb", "677", "00", null, "11", "Honiara", "Solomon Islands" },
    { "so", "252", "00", null, "3", "Mogadishu", "Somalia" },
    { "za", "27", "09", null, "2", "Pretoria", "South Africa" },
    { "kr", "82", "001", null, "9", "Seoul", "South Korea" },
    { "es", "34", "00", null, "1", "Madrid", "Spain" },
    { "lk", "94", "00", null, "5.5", "Sri Jayawardenapura-Kotte", "Sri Lanka" },
    { "sd", "249", "00", null, "3", "Khartoum", "Sudan" },
    { "sr", "597", "00", null, "-3", "Paramaribo", "Suriname" },
    { "sz", "268", "00", null, "2", "Lobamba", "Swaziland" },
    { "se", "46", "00", null, "1", "Stockholm", "Sweden" },
    { "ch", "41", "00", null, "1", "Bern", "Switzerland" },
    { "sy", "963", "00", null, "2", "Damascus", "Syria" },
    { "tw", "886", "002", null, "8", "Taipei City", "Taiwan" },
    { "tj", "992", "810", null, "5", "Dushanbe", "Tajikistan" },
    { "tz", "255", "000", null, "3", "Dodoma", "Tanzania" },
    { "th", "66", "001", null, "7", "Bangkok", "Thailand" },
    { "tl", "670", null, null, "9", "Dili", "East Timor" },
    { "tg", "228", "00", null, "0", "Lome", "Togo" },
    { "tk", "690", "00", null, "-10", "Nukunonu", "Tokelau" },
    { "to", "676", "00", null, "13", "Nuku'alofa", "Tonga" },
    { "tt", "1868", "011", null, "-4", "Port of Spain", "Trinidad and Tobago" },
    { "tn", "216", "00", null, "1", "Tunis", "Tunisia" },
    { "tr", "90", "00", null, "2", "Ankara", "Turkey" },
    { "tm", "993", "810", null, "5", "Ashgabat", "Turkmenistan" },
    { "tc", "1649", "011", null, "-5", "Cockburn Town", "Turks and Caicos Islands" },
    { "tv", "688", "00", null, "12", "Funafuti", "Tuvalu" },
    { "ug", "256", "000", null, "3", "Kampala", "Uganda" },
    { "ua", "380", "810", null, "2", "Kiev", "Ukraine" },
    { "ae", "971", "00", null, "4", "Abu Dhabi", "United Arab Emirates" },
    { "gb", "44", "00", "1", "0", "London", "United Kingdom" },
    { "uy", "598", "00", null, "-3", "Montevideo", "Uruguay" },
    { "vi", "1340", "00", null, "-4", "Charlotte Amalie", "United States Virgin Islands" },		
    { "us", "1", "011", "-1", "-5", "Washington D. C.", "United States of America" },
    { "uz", "998", "810", null, "5", "Tashkent", "Uzbekistan" },
    { "vu", "678", "00", null, "11", "Port Vila", "Vanuatu" },		
    { "ve", "58", "00", null, "-4.5", "Caracas", "Venezuela" },
    { "vn", "84", "00", null, "7", "Hanoi", "Vietnam" },
    { "wf", "681", "19", null, "12", "Mata-Utu", "Wallis and Futuna" },
    { "ye", "967", "00", null, "3", "Sana'a", "Yemen" },
    { "zm", "260", "00", null, "2", "Lusaka", "Zambia" },
    { "zw", "263", "00", null, "2", "Harare", "Zimbabwe" }
	};
  
  // area codes for the countries and services sharing the +1 prefix (other than the US)
  
  static final String[][] atable =
  {
  	{ "ca", "Canada",
    		"600, 403, 587, 780, 825, 236, 250, 604, 778, 204, 431, 506, 709, 437, 226, 249, 289, 343, 365, 416, 519, 613," +
    		" 647, 705, 807, 905, 902, 418, 438, 450, 514, 579, 581, 819, 873, 306, 867"},
    { "do", "Dominican Republic", "809, 829, 849" },
    { "pr", "Puerto Rico", "787, 939" },
    { "tf", "Toll-free numbers", "800, 888, 877, 866, 855, 844, 833, 822, 880, 881, 882, 883, 884, 885, 886, 887, 889" },
  };
  
    
  /**
   * Case-insensitive scan of the CODE column. "AU" and "au" both return the index of the au row,
   * which can then be used with the column constants. country must not be null, since
   * equalsIgnoreCase is called on it.
   */
  static int findCountryIndex(String country)
  {
  	for (int i = 0; i < ctable.length; ++i)
  	{
  		if (country.equalsIgnoreCase(ctable[i][CODE]))
  			return i;
  	}
  	
  	// -1 keeps an unknown code distinct from index 0, the ag row.
  	return -1;
  }
  
  /**
   * Same scan as findCountryIndex, but it returns the PREFIX column directly, e.g. "gb" gives
   * "44".
   */
  static String findCountryPrefix(String country)
  {
  	for (int i = 0; i < ctable.length; ++i)
  	{
  		if (country.equalsIgnoreCase(ctable[i][CODE]))
  		  return ctable[i][PREFIX]; 		  
  	}
  	
  	Log.w("velrerel", "findCountryPrefix() did not find any match for country: " + country);
  	
  	// No match gives an empty string, not null, after the warning above names the code that was
  	// looked up.
  	return "";
  }
  
  /**
   * Matching works only when num begins with the prefix digits themselves, with no '+' or IDD.
   * Rows are tried in order and a row counts only if SHARED is null or "1". So "7..." skips kz
   * ("0") and returns "ru", "44..." skips im and returns "gb", and "61..." returns "au" before cx
   * or cc.
   */
  static String getCountryCode(String num)
  {
  	for (int i = 0; i < ctable.length; ++i)
  	{
  		if (num.startsWith(ctable[i][PREFIX]))
  		{
  			// Rows marked "0" or "-1" are skipped. Every prefix-"1" row (ca, do, pr, us) is "-1",
  			// so a +1 number returns here only through a four-digit row such as ag "1268" or vi
  			// "1340".
  			if (ctable[i][SHARED] == null || (ctable[i][SHARED] != null && ctable[i][SHARED].equals("1")))
  			  return ctable[i][CODE];
  		}
  	}
  	
  	// Reached by +1 numbers whose leading digits match no four-digit row. For example,
  	// "14165551234" goes on to the area-code lookup.
  	if (num.startsWith("1"))
  	{
  		return getPlus1CountryCode(num);
  	}
  	
  	// Only numbers not starting with "1" get here; every +1 number returns through
  	// getPlus1CountryCode, even when its result is empty.
  	Log.w("velrerel", "getCountryCode() cannot find the country code for number " + num);
  	
  	return "";
  }
  
  /**
   * Resolves a +1 number by its three-digit area code (digits 1 to 3) against atable. The result
   * can be "ca", "do", "pr", "tf" or "us", and "tf" has no row in ctable. Anything not listed
   * defaults to "us".
   */
  private static String getPlus1CountryCode(String num)
  {
  	// Too short to hold a full area code, so no lookup is done and the number is treated as US.
  	if (num.length() < 4)
  		return "us";
  	
  	// An area code starting with 1 gives an empty result, and unlike the other no-match paths
  	// nothing is logged; e.g. "1123..." returns "".
  	if (num.charAt(1) == '1')
  		return "";
  	
  	// length is at least 4 here, so substring(1, 4) is in range; "14165551234" gives "416".
  	String code = num.substring(1, 4);
  	
  	for (int i = 0; i < atable.length; ++i)
  	{
  		// contains is a plain substring test on the list string. Because every entry is three
  		// digits separated by ", ", a three-digit code can match only a whole entry, so new
  		// entries must keep that format. "416" is found in the ca row and "800" in the tf row, and
  		// the first matching row wins.
  		if (atable[i][2].contains(code))
  			return atable[i][0];
  	}
  	
  	// Codes absent from every row, e.g. "212" from "12125551234", give "us".
  	return "us";
  }
  
  /**
   * Reports problems in ctable only through Log.e; it returns nothing and does not modify the
   * table.
   */
  static void prefixSanityCheck()
  {
  	Log.d("velrerel", "CountryPrefix:: prefixSanityCheck() called");
  	
  	// Each unordered pair is visited once (j > i), so the two startsWith tests below cover the two
  	// directions of nesting.
  	for (int i = 0; i < ctable.length - 1; ++i)
  	{
  		for (int j = i + 1; j < ctable.length; ++j)
  		{
  			// Row i's prefix extends row j's, so i's numbers also match j. This is accepted only
  			// when j is marked shared; e.g. the pair ag "1268" and ca "1" passes because ca is
  			// "-1".
  			if (ctable[i][PREFIX].startsWith(ctable[j][PREFIX]))
  			{
  				// in case one prefix is the preceding string of the other
  				if (ctable[j][SHARED] == null)
  				{
  					Log.e("velrerel", "CountryPrefix:: prefixSanityCheck() failed, prefix collides, "
  						+ ctable[i][CODE] + "/" + ctable[i][PREFIX] + " and "
  						+ ctable[j][CODE] + "/" + ctable[j][PREFIX]);
  				}
  			}
  			// Mirror case in which i holds the shorter prefix, so i must be the row marked shared.
  			if (ctable[j][PREFIX].startsWith(ctable[i][PREFIX]))
  			{
  				if (ctable[i][SHARED] == null)
  				  Log.e("velrerel", "CountryPrefix:: prefixSanityCheck() failed, prefix collides, "
  				    + ctable[i][CODE] + "/" + ctable[i][PREFIX] + " and "
  				    + ctable[j][CODE] + "/" + ctable[j][PREFIX]);
  			}
  			// Equal prefixes also satisfy both startsWith tests above, so one such pair can log up
  			// to three errors. Here both rows need a non-null SHARED value, as au and cx both
  			// have.
  			if (ctable[i][PREFIX].equals(ctable[j][PREFIX]))
  			{
  				// check if the two prefixes are the same but not marked as code sharing
  				if (ctable[i][SHARED] == null || ctable[j][SHARED] == null)
  				  Log.e("velrerel", "CountryPrefix:: prefixSanityCheck() failed, "
  				  		+ ctable[i][CODE] + "/" + ctable[i][PREFIX] + " and "
  				      + ctable[j][CODE] + "/" + ctable[j][PREFIX] + " are the same but not marked as code sharing");
  			}
  		}
  	}
  	
  	// A row of exactly five entries has a GMT offset but no capital and is flagged. Four-entry
  	// rows (xk, ps) have neither and are not flagged.
  	for (int i = 0; i < ctable.length; ++i)
  	{
  		// check whether to have capital city for each country
  		if ((ctable[i].length == 5))
  		  Log.e("velrerel", "CountryPrefix:: prefixSanityCheck() failed at ctable[" + i + "], "
  		    + ctable[i][CODE] + ", must have capital city with gmt offset");
  		
  		// GMT_OFFSET is read only when the row is long enough to hold it, so four-entry rows skip
  		// the range check.
  		if (ctable[i].length >= 5)
  		{
	  		try 
	  		{
	  			// "5.75" parses to 5.75f. The accepted range is -12 to 13 inclusive, so Tonga's
	  			// "13" passes and "13.5" would be logged.
	  			float offset = Float.parseFloat(ctable[i][GMT_OFFSET]);
	  			if (offset < -12.0f || offset > 13.0f )
	  			  Log.e("velrerel", "CountryPrefix:: prefixSanityCheck() failed at ctable[" + i + "], "
	  			    + ctable[i][GMT_OFFSET] + " is out of range");
	  		}
	  		catch (NumberFormatException e)
	  		{
	  			// A malformed offset is logged and the loop moves on to the next row.
	  			Log.e("velrerel", "CountryPrefix:: prefixSanityCheck() failed at ctable[" + i + "], "
	  			  + ctable[i][GMT_OFFSET] + " is not a valid float");
	  		}
  		}
  	}
  }
  
  /**
   * Returns the IDD of the first row whose prefix num begins with, without looking at SHARED, so
   * the earliest row wins. "61..." gives au's "0011" and "7..." gives kz's "810". A +1 number
   * matching no four-digit row listed before ca gets ca's "011", so "1340..." gets "011" before
   * vi's row is reached.
   */
  static String getInternationalPrefix(String num)
  {
  	// A null num skips the scan and the warning and gets the empty string.
  	if (num != null)
  	{
			for (int i = 0; i < ctable.length; ++i)
			{
				// For "670..." the matching tl row has a null IDD, so null is returned rather than
				// an empty string.
				if (num.startsWith(ctable[i][PREFIX]))
					return ctable[i][IDD];
			}
			
			Log.w("velrerel", "getInternationalPrefix() cannot find the international prefix for number " + num);
  	}
		
		// An empty string here means either a null input or no matching prefix.
		return "";
  }
}
