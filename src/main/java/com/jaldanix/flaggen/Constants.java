/*
 * Holds app-wide settings as public static, non-final fields, so any class can read or change them
 * while the app runs. They cover quiz sizing and scoring numbers, the pause between full-screen
 * ads, animation lengths, the data directory used to build database paths, and the store URIs that
 * MenuActivity opens.
 */
package com.jaldanix.flaggen;

public class Constants {

	public static int numberOfQuestionsPerLevel = 3;
	public static int numberOfLevels = 4;
	public static int pointsModifier = 10;
	
	/**
	 * MenuActivity multiplies this by 1000 to compare it with millisecond timestamps, so 120
	 * becomes 120000 ms.
	 */
	public static int timeBetweenFullscreenAds = 120; //in seconds
	
	public static boolean noExplanationMode = false;
	
	
	/**
	 * Appended to Environment.getDataDirectory() to build DB_PATH; MenuActivity replaces its own
	 * DB_PATH with the real database directory in onCreate.
	 */
	public static String directory = "/data/com.jaldanix.flaggen/";
	public static String marketURL = "market://details?id=com.jaldanix.flaggen";
	public static String interstitialID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	public static int animationShort = 400;
	public static int animationMiddle = 1200;
	public static int animationLong = 400;
	
	//promotion constants
	public static String stadtURI = "market://details?id=com.jaldanix.stadt";
	public static String promiURI = "market://details?id=com.jaldanix.promi";
	public static String wahrfalschURI = "market://details?id=com.jaldanix.wahrfalsch";
	public static String flaggenURI = "market://details?id=com.jaldanix.flaggen";
	public static String fussballURI = "market://details?id=com.jaldanix.fussball";
	public static String filmURI = "market://details?id=com.jaldanix.film";
	public static String quizURI = "market://details?id=com.jaldanix.ingenify";
	
	public static String filmquizURI = "market://details?id=de.fry.filmquiz";
	public static String tvquizURI = "market://details?id=de.fry.tvserienquiz";
	public static String hauptstadtURI = "market://details?id=com.jaldanix.hauptstadt";

}
