/*
 * Holds the string constants for the web API. Some are complete request URLs built by
 * concatenation from one of the two identical base URLs. Others are bare "action=..." query parts
 * that need a base URL in front to form a request. The last constant is a bundle key rather than a
 * URL.
 */
package com.quasatix.anytime.web;

public class TAWebServiceConstants {
	
	public static final String TA_API_BASE_URL = "https://www.lecturehub.example/android_webservice_2.php?";
	public static final String TA_API_GET_SIGNUP_FORM = "action=getRegistrationForm";
	/**
	 * A complete URL: the base URL ends in "?", so appending the action fragment forms the query
	 * string.
	 */
	public static final String TA_API_GET_BANNER = TA_API_BASE_URL+"action=getdedicationBanner";

	public static final String BANNER_IMAGE_URL = "https://files.lecturehub.example/flash/mobileapp/login_banner.jpg";


	public static final String TA_API_LANGUAGE_FIELD = "language";
	public static final String TA_API_CATEGORY_METHOD = "action=getCategories";
	public static final String TA_API_SUB_CATEGORY_METHOD = "action=getSubCategories";
	public static final String TA_API_SUB_CATEGORY_VIDEOS_METHOD = "action=getCategoryVideo";
	public static final String TA_API_VIDEO_DETAILS = "action=getVideoDetails";
	public static final String TA_API_RECENT_VID_METHOD = "action=getRecentVideos";
	/**
	 * Refers by qualified name to a constant declared further down; since both operands are
	 * compile-time constants, the value already holds the full base URL, not "null".
	 */
	public static final String TA_PUSH_REGISTER_URL = TAWebServiceConstants.VIDEO_RESUME_BASE_URL+"action=SaveMobi";
	public static final String TA_API_LOGIN = "action=login";
	public static final String TA_API_USER_ID_FIELD = "userid";
	public static final String TA_API_SPEAKER_ID = "speakerid";
	public static final String TA_API_FOLLOWING = "action=getSpeakerFollowing";
	public static final String TA_API_SPEAKERS = "action=getSpeakers";
	public static final String TA_API_SPEAKERS_DETAIL = "action=getSpeakerDetail";


	/**
	 * Has the same text as TA_API_BASE_URL, so URLs built on either base point to the same script.
	 */
	public static final String VIDEO_RESUME_BASE_URL = "https://www.lecturehub.example/android_webservice_2.php?";
	public static final String VIDEO_RESUME_GET_TIME = VIDEO_RESUME_BASE_URL+"action=getposition";
	public static final String VIDEO_RESUME_UPDATE_TIME = VIDEO_RESUME_BASE_URL+"action=saveposition";

	/**
	 * Bare query fragments like these carry no host; used alone, they are not a valid request URL.
	 */
	public static final String TA_API_WEEKLY_PARASHA = "action=getweeklyParasha";
	public static final String TA_API_UPCOMING_HOLIDAYS = "action=getupcomingHolidays";

	// Follow methods
	public static final String TA_API_FOLLOW_METHOD = "action=getFollowSpeaker";
	public static final String TA_API_UNFOLLOW_METHOD = "action=getUnFollowSpeaker";
	public static final String TA_API_FORGOT_PASSWORD = "action=getResetpassword";

	public static final String TA_API_FOLLOWING_LECTURES = "action=getlecturefollowingbyUser";
	public static final String TA_API_GET_USER_PROFILE = "action=getProfileofUser";
	public static final String TA_API_GET_SPLASH_IMAGE = "action=getSplashImage";

	public static final String TA_API_POST_COMMENT = "action=PostComment";
	public static final String TA_API_GET_EDIT_PROFILE  = "action=getEditProfile";
	/**
	 * Source tracking and error tracking share this base and differ only in the action value.
	 */
	public static final String TA_API_SOURCE_TRACKING = VIDEO_RESUME_BASE_URL+"action=sourcetracking";
	public static final String TA_API_LIVE = VIDEO_RESUME_BASE_URL+"action=getLive";
	public static final String TA_API_ERROR_TRACKING = VIDEO_RESUME_BASE_URL+"action=sourcetracking_error";
	/**
	 * POST URL for the download counter, reported by the download task before each download.
	 */
	public static final String TA_API_UPDATE_COUNTER = TA_API_BASE_URL+"action=counter";
	/**
	 * Only the action fragment, unlike TA_API_UPDATE_COUNTER just above, which already includes
	 * the base.
	 */
	public static final String TA_API_DOWNLOAD_URL = "action=getDownloadurl";

	/**
	 * Used as a bundle key: TAPOSTWebServiceAsyncTask puts true under it when it fails for lack of
	 * a network.
	 */
	public static final String TA_NO_INTERNET_CONNECTION = "TA_NO_INTERNET_CONNECTION";
}
