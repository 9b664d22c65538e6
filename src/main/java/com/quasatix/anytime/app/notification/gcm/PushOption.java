/*
 * Maps fixed option strings to enum constants. getOption scans values() and returns the first
 * constant whose string matches exactly, case-sensitively; unknown or null input falls back to
 * ONE.
 */
package com.quasatix.anytime.app.notification.gcm;

/**
 * @Description: android push notification.
 */


public enum PushOption {
	

	ONE("tempone"),
	TWO("temptwo"),
	THREE("tempthree"),
	FOUR("tempfour"),
	FIVE("tempfive"),
	SIX("tempsix"),
	SEVEN("tempseven"),
	EIGHT("tempeight"),
	NINE("tempnine");
	
	private String option;
	
	private PushOption(String option){
		this.option=option;
	}
	
	public static PushOption getOption(String option){
		for (PushOption pushOption : PushOption.values()) {
			if(pushOption.option.equals(option))
				return pushOption;
		}
		return ONE;
	}
}
