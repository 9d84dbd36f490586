package com.gameone.one.ads.model;

/** Stand-in for the ad SDK's ad description, only passed to callbacks. */
public class AdBase {
}
