package com.umeng.analytics.game;

/** Stand-in for the game analytics SDK: events go nowhere. */
public class UMGameAgent {
	public static void failLevel(String level) {}
	public static void finishLevel(String level) {}
	public static void buy(String item, int number, double price) {}
	public static void pay(double money, double coin, int source) {}
	public static void bonus(double coin, int trigger) {}
}
