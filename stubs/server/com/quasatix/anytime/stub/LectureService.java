// Stand-in for the lecture web service's actions: the catalogue from stubs/catalogue.json, and users, follows, positions, comments, devices and counters kept in memory.
package com.quasatix.anytime.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Answers android_webservice_2.php?action=X in the JSON shapes the app's callers and web.model
 * classes read. Requests are the query parameters merged with the JSON body.
 */
class LectureService {

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final JsonObject catalogue;
	private final Map<String, JsonObject> speakers = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> categories = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> subcategories = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> lectures = new LinkedHashMap<String, JsonObject>();
	private final Map<String, String> languageNames = new HashMap<String, String>();

	// State kept while the server runs.
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	private final Map<String, Long> positions = new HashMap<String, Long>();
	private final Map<String, List<JsonObject>> comments = new HashMap<String, List<JsonObject>>();
	private final Map<String, Map<String, Integer>> counters = new HashMap<String, Map<String, Integer>>();
	private final Map<String, JsonObject> devices = new LinkedHashMap<String, JsonObject>();
	private final Map<String, Integer> sources = new HashMap<String, Integer>();
	private final List<JsonObject> playerErrors = new ArrayList<JsonObject>();

	LectureService(String cataloguePath) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(cataloguePath), StandardCharsets.UTF_8)) {
			catalogue = JsonParser.parseReader(reader).getAsJsonObject();
		}
		for (JsonElement e : catalogue.getAsJsonArray("languages"))
			languageNames.put(str(e.getAsJsonObject(), "id"), str(e.getAsJsonObject(), "name"));
		fill(speakers, "speakers");
		fill(categories, "categories");
		fill(subcategories, "subcategories");
		fill(users, "users");
		// newest first, the order every lecture list is given in
		List<JsonObject> sorted = new ArrayList<JsonObject>();
		for (JsonElement e : catalogue.getAsJsonArray("lectures"))
			sorted.add(e.getAsJsonObject());
		sorted.sort(Comparator.comparing((JsonObject l) -> str(l, "date")).reversed());
		for (JsonObject l : sorted)
			lectures.put(str(l, "id"), l);
	}

	private void fill(Map<String, JsonObject> map, String list) {
		for (JsonElement e : catalogue.getAsJsonArray(list))
			map.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject().deepCopy());
	}

	synchronized String answer(String action, Map<String, String> query, String body) {
		JsonObject req = new JsonObject();
		for (Map.Entry<String, String> q : query.entrySet())
			req.addProperty(q.getKey(), q.getValue());
		if (body.trim().startsWith("{"))
			for (Map.Entry<String, JsonElement> b : JsonParser.parseString(body).getAsJsonObject().entrySet())
				req.add(b.getKey(), b.getValue());
		return gson.toJson(dispatch(action == null ? "" : action, req));
	}

	private JsonElement dispatch(String action, JsonObject req) {
		switch (action) {
		case "getRecentVideos": return object("recentvideos", rows(lectures(req, l -> true), req));
		case "getSearchVideo": return orNoMatch("VideoSearchResult", rows(lectures(req, l -> matches(l, str(req, "keyword"))), req));
		case "getlecturefollowingbyUser": return followingLectures(req);
		case "getSpeakers": return object("speakers", speakerList(req, ""));
		case "getSearchSpeakers": return orNoMatch("Searchspeakers", speakerList(req, str(req, "keyword")));
		case "getSpeakerDetail": return speakerDetail(req);
		case "getFollowSpeaker": return follow(req, true);
		case "getUnFollowSpeaker": return follow(req, false);
		case "getSpeakerFollowing": return speakerFollowing(req);
		case "getCategories": return categoryList(req);
		case "getSubCategories": return subcategoryList(req);
		case "getCategoryVideo": return categoryVideos(req);
		case "getweeklyParasha": return weeklyParasha(req);
		case "getupcomingHolidays": return upcomingHolidays(req);
		case "getLive": return live(req);
		case "getFaq": return faq();
		case "getLanguage": return languageList();
		case "getApplicationVersion": return object("applicationversion", catalogue.get("appVersion"));
		case "getdedicationBanner": return dedicationBanner();
		case "getVideoDetails": return videoDetails(req);
		case "PostComment": return postComment(req);
		case "getposition": return object("seektime", positions.getOrDefault(str(req, "userid") + "/" + str(req, "videoid"), 0L));
		case "saveposition": return savePosition(req);
		case "getDownloadurl": return downloadUrl(req);
		case "counter": return counter(req);
		case "sourcetracking": return sourceTracking(req);
		case "sourcetracking_error": return sourceTrackingError(req);
		case "login": return login(req);
		case "getResetpassword": return resetPassword(req);
		case "getRegistrationForm": return registrationForm();
		case "getProfileofUser": return profile(req);
		case "getEditProfile": return editProfile(req);
		case "SaveMobi": return saveMobi(req);
		default: return status(false, "Unknown action " + action);
		}
	}

	// ---- lectures ----

	/** The lectures in the languages sent that pass the filter, newest first. */
	private List<JsonObject> lectures(JsonObject req, Predicate<JsonObject> filter) {
		Set<String> wanted = languages(req);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject l : lectures.values())
			if ((wanted.isEmpty() || wanted.contains(languageName(l).toLowerCase(Locale.ROOT))) && filter.test(l))
				list.add(l);
		return list;
	}

	/** Language ids (or names) sent as a JSON array, possibly nested; empty means all languages. */
	private Set<String> languages(JsonObject req) {
		Set<String> names = new HashSet<String>();
		collectLanguages(req.get("language"), names);
		return names;
	}

	private void collectLanguages(JsonElement e, Set<String> names) {
		if (e == null || e.isJsonNull())
			return;
		if (e.isJsonArray()) {
			for (JsonElement item : e.getAsJsonArray())
				collectLanguages(item, names);
		} else if (e.isJsonPrimitive() && !e.getAsString().isEmpty()) {
			String name = languageNames.getOrDefault(e.getAsString(), e.getAsString());
			names.add(name.toLowerCase(Locale.ROOT));
		}
	}

	/** A search's results; no match is answered with a message in place of the list, which the app shows as "no results". */
	private JsonObject orNoMatch(String key, JsonArray results) {
		return results.size() == 0 ? object(key, "No match found") : object(key, results);
	}

	private boolean matches(JsonObject lecture, String keyword) {
		String k = keyword.trim().toLowerCase(Locale.ROOT);
		return str(lecture, "title").toLowerCase(Locale.ROOT).contains(k)
				|| speakerName(str(lecture, "speaker")).toLowerCase(Locale.ROOT).contains(k)
				|| categoryName(lecture).toLowerCase(Locale.ROOT).contains(k);
	}

	/** At most "limit" rows (the whole list when none is sent). */
	private JsonArray rows(List<JsonObject> list, JsonObject req) {
		int limit = Integer.MAX_VALUE;
		try {
			limit = Integer.parseInt(str(req, "limit").trim());
		} catch (NumberFormatException e) {
			// no limit sent
		}
		JsonArray rows = new JsonArray();
		for (int i = 0; i < list.size() && i < limit; i++)
			rows.add(row(list.get(i)));
		return rows;
	}

	/** One list row, with the keys of every row model (Recentvideo, Videolist, Relatedvideo, ...). */
	private JsonObject row(JsonObject l) {
		JsonObject row = new JsonObject();
		row.addProperty("video_id", str(l, "id"));
		row.addProperty("videoID", str(l, "id"));
		row.addProperty("lectureTitle", str(l, "title"));
		row.addProperty("speakername", speakerName(str(l, "speaker")));
		row.addProperty("category", categoryName(l));
		row.addProperty("language", languageName(l));
		row.addProperty("date", str(l, "date"));
		row.addProperty("length", str(l, "length"));
		row.addProperty("imagepath", str(l, "thumbnail"));
		row.addProperty("playerimage", str(l, "thumbnail"));
		row.addProperty("mediatype", mediaType(l));
		return row;
	}

	private static String mediaType(JsonObject l) {
		return str(l, "video").isEmpty() ? "mp3" : "mp4";
	}

	private String languageName(JsonObject l) {
		return languageNames.getOrDefault(str(l, "language"), str(l, "language"));
	}

	private String categoryName(JsonObject l) {
		JsonObject c = categories.get(str(l, "category"));
		return c == null ? "" : str(c, "name");
	}

	private String subcategoryName(JsonObject l) {
		JsonObject c = subcategories.get(str(l, "subcategory"));
		return c == null ? "" : str(c, "name");
	}

	private String speakerName(String speakerId) {
		JsonObject s = speakers.get(speakerId);
		return s == null ? "" : str(s, "first") + " " + str(s, "last");
	}

	// ---- speakers and follows ----

	private Set<String> followed(String userId) {
		return follows.computeIfAbsent(userId, k -> new LinkedHashSet<String>());
	}

	/** Speakers with lectures in the languages sent, whose name holds the keyword. */
	private JsonArray speakerList(JsonObject req, String keyword) {
		String k = keyword.trim().toLowerCase(Locale.ROOT);
		Set<String> mine = followed(str(req, "userid"));
		JsonArray list = new JsonArray();
		for (JsonObject s : speakers.values()) {
			String id = str(s, "id");
			int count = lectures(req, l -> str(l, "speaker").equals(id)).size();
			if (count == 0 || !speakerName(id).toLowerCase(Locale.ROOT).contains(k))
				continue;
			JsonObject speaker = new JsonObject();
			speaker.addProperty("speakerid", id);
			speaker.addProperty("speakerName", speakerName(id));
			speaker.addProperty("lastname", str(s, "last"));
			speaker.addProperty("speakerimage", str(s, "image"));
			speaker.addProperty("lecture", count);
			speaker.addProperty("follow", mine.contains(id));
			list.add(speaker);
		}
		return list;
	}

	private JsonObject speakerDetail(JsonObject req) {
		String id = str(req, "speakerid");
		JsonObject s = speakers.get(id);
		if (s == null)
			// not an object: the app takes it as a failed load
			return object("SpeakeVideoDetail", "No speaker with id " + id);
		JsonObject detail = new JsonObject();
		detail.addProperty("speakerid", id);
		detail.addProperty("speakerName", speakerName(id));
		detail.addProperty("speakerimage", str(s, "image"));
		detail.addProperty("follow", followed(str(req, "userid")).contains(id));
		JsonObject videoDetail = new JsonObject();
		videoDetail.add("speakerDetail", detail);
		videoDetail.add("speakerVideoList", rows(lectures(req, l -> str(l, "speaker").equals(id)), req));
		return object("SpeakeVideoDetail", videoDetail);
	}

	private JsonObject follow(JsonObject req, boolean follow) {
		String userId = str(req, "userid"), speakerId = str(req, "speakerid");
		if (!users.containsKey(userId))
			return status(false, "Please log in to follow speakers");
		if (!speakers.containsKey(speakerId))
			return status(false, "No speaker with id " + speakerId);
		if (follow)
			followed(userId).add(speakerId);
		else
			followed(userId).remove(speakerId);
		return status(true, follow ? "Speaker followed" : "Speaker unfollowed");
	}

	private JsonObject speakerFollowing(JsonObject req) {
		JsonArray list = new JsonArray();
		for (String id : followed(str(req, "userid"))) {
			JsonObject item = new JsonObject();
			item.addProperty("speakerid", id);
			item.addProperty("speakerName", speakerName(id));
			item.addProperty("speakerimage", str(speakers.get(id), "image"));
			item.addProperty("subscribeHome", "1");
			item.addProperty("subscribeNotification", "1");
			item.addProperty("lecture", lectures(req, l -> str(l, "speaker").equals(id)).size());
			list.add(item);
		}
		return object("speakerFollowing", list);
	}

	private JsonObject followingLectures(JsonObject req) {
		Set<String> mine = followed(str(req, "userid"));
		return object("followingLectures", rows(lectures(req, l -> mine.contains(str(l, "speaker"))), req));
	}

	// ---- topics, parasha, holidays ----

	private JsonObject category(String id, String name, int count) {
		JsonObject c = new JsonObject();
		c.addProperty("categoryid", id);
		c.addProperty("categoryname", name);
		c.addProperty("lecture", count);
		return c;
	}

	private JsonObject categoryList(JsonObject req) {
		JsonArray list = new JsonArray();
		for (JsonObject c : categories.values()) {
			String id = str(c, "id");
			list.add(category(id, str(c, "name"), lectures(req, l -> str(l, "category").equals(id)).size()));
		}
		return object("categories", list);
	}

	private JsonObject subcategoryList(JsonObject req) {
		String categoryId = str(req, "categoryid");
		JsonArray list = new JsonArray();
		for (JsonObject s : subcategories.values()) {
			String id = str(s, "id");
			if (str(s, "category").equals(categoryId))
				list.add(category(id, str(s, "name"), lectures(req, l -> str(l, "subcategory").equals(id)).size()));
		}
		// no sub-topics: a non-list tells the app to open the topic's lectures instead
		return list.size() == 0 ? object("subcategories", false) : object("subcategories", list);
	}

	/** A sub-topic's lectures, or a whole topic's when the id is a topic. */
	private JsonObject categoryVideos(JsonObject req) {
		String id = str(req, "categoryid");
		JsonObject c = subcategories.containsKey(id) ? subcategories.get(id) : categories.get(id);
		JsonObject detail = new JsonObject();
		detail.addProperty("categoryid", id);
		detail.addProperty("categoryname", c == null ? "" : str(c, "name"));
		JsonObject videoDetail = new JsonObject();
		videoDetail.add("CategoryDetail", detail);
		videoDetail.add("categoryVideoList",
				rows(lectures(req, l -> str(l, "subcategory").equals(id) || str(l, "category").equals(id)), req));
		return object("CategoryVideoDetail", videoDetail);
	}

	/** This week's parasha: the catalogue's parashot taken in turn, one per week of the year. */
	private JsonObject weeklyParasha(JsonObject req) {
		JsonArray parashot = catalogue.getAsJsonArray("parashot");
		int week = LocalDate.now().get(WeekFields.ISO.weekOfWeekBasedYear());
		String parasha = parashot.get(week % parashot.size()).getAsString();
		List<JsonObject> list = lectures(req, l -> str(l, "parasha").equals(parasha));
		JsonArray header = new JsonArray();
		header.add(category("parasha-" + (week % parashot.size()), "Parashat " + parasha, list.size()));
		JsonObject section = new JsonObject();
		section.add("category", header);
		section.add("videolist", rows(list, req));
		return object("WeeklyParasha", section);
	}

	/** The holidays from the nearest one on, each with its lectures, nearest first. */
	private JsonObject upcomingHolidays(JsonObject req) {
		LocalDate today = LocalDate.now();
		List<JsonObject> holidays = new ArrayList<JsonObject>();
		for (JsonElement e : catalogue.getAsJsonArray("holidays"))
			holidays.add(e.getAsJsonObject());
		holidays.sort(Comparator.comparing((JsonObject h) -> nextDate(str(h, "date"), today)));
		JsonArray header = new JsonArray();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject h : holidays) {
			List<JsonObject> ofHoliday = lectures(req, l -> str(l, "holiday").equals(str(h, "name")));
			header.add(category("holiday-" + str(h, "date"), str(h, "name") + " (" + nextDate(str(h, "date"), today) + ")",
					ofHoliday.size()));
			list.addAll(ofHoliday);
		}
		JsonObject section = new JsonObject();
		section.add("category", header);
		section.add("videolist", rows(list, req));
		return object("upcomingHolidays", section);
	}

	private static LocalDate nextDate(String monthDay, LocalDate today) {
		LocalDate date = MonthDay.parse("--" + monthDay).atYear(today.getYear());
		return date.isBefore(today) ? date.plusYears(1) : date;
	}

	/** Events still to end, in the languages sent; "current" once started, else "upcoming". */
	private JsonObject live(JsonObject req) {
		Set<String> wanted = languages(req);
		LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
		List<JsonObject> events = new ArrayList<JsonObject>();
		for (JsonElement e : catalogue.getAsJsonArray("live")) {
			JsonObject event = e.getAsJsonObject();
			LocalDateTime from = now.plusMinutes(event.get("startsInMinutes").getAsLong());
			LocalDateTime to = from.plusMinutes(event.get("minutes").getAsLong());
			if (to.isBefore(now) || !(wanted.isEmpty() || wanted.contains(languageName(event).toLowerCase(Locale.ROOT))))
				continue;
			JsonObject item = new JsonObject();
			item.addProperty("upcomingEventKey", from.isAfter(now) ? "upcoming" : "current");
			item.addProperty("lectureTitle", str(event, "title"));
			item.addProperty("speakerName", speakerName(str(event, "speaker")));
			item.addProperty("speakerimage", str(speakers.get(str(event, "speaker")), "image"));
			item.addProperty("language", languageName(event));
			item.addProperty("date", from.toLocalDate().toString());
			item.addProperty("timeFrom", from.format(DateTimeFormatter.ofPattern("HH:mm")));
			item.addProperty("timeTo", to.format(DateTimeFormatter.ofPattern("HH:mm")));
			item.addProperty("dacastUrl", str(event, "url"));
			item.addProperty("start", from.toString());
			events.add(item);
		}
		events.sort(Comparator.comparing((JsonObject i) -> str(i, "start")));
		JsonArray content = new JsonArray();
		events.forEach(content::add);
		return object("content", content);
	}

	private JsonObject faq() {
		JsonArray list = new JsonArray();
		for (JsonElement e : catalogue.getAsJsonArray("faq"))
			list.add(e.deepCopy());
		return object("FaqQuestion", list);
	}

	private JsonObject languageList() {
		JsonArray list = new JsonArray();
		for (JsonElement e : catalogue.getAsJsonArray("languages")) {
			JsonObject language = new JsonObject();
			language.addProperty("languageid", str(e.getAsJsonObject(), "id"));
			language.addProperty("languagename", str(e.getAsJsonObject(), "name"));
			list.add(language);
		}
		return object("languagelist", list);
	}

	private JsonObject dedicationBanner() {
		JsonArray list = new JsonArray();
		for (JsonElement e : catalogue.getAsJsonArray("dedicationBanners")) {
			JsonObject b = e.getAsJsonObject(), banner = new JsonObject();
			banner.addProperty("imagelow", str(b, "low"));
			banner.addProperty("imagemed", str(b, "med"));
			banner.addProperty("imagehigh", str(b, "high"));
			banner.addProperty("imageios", str(b, "high"));
			list.add(banner);
		}
		return object("dedicationBanner", list);
	}

	// ---- a lecture: details, comments, positions, downloads, counters ----

	private JsonObject videoDetails(JsonObject req) {
		String id = req.has("video_id") ? str(req, "video_id") : str(req, "videoid");
		JsonObject l = lectures.get(id);
		if (l == null)
			return status(false, "No lecture with id " + id);
		JsonObject info = row(l);
		info.addProperty("ID", id);
		info.addProperty("speakerid", str(l, "speaker"));
		info.addProperty("follow", followed(str(req, "userid")).contains(str(l, "speaker")));
		info.addProperty("sub_category", subcategoryName(l));
		info.addProperty("AudioUrl", str(l, "audio"));
		info.addProperty("shareURL", str(l, "shareURL"));
		info.addProperty("audioShareURL", str(l, "shareURL").replace("/video/", "/audio/"));
		Map<String, Integer> counts = counters.getOrDefault(id, new HashMap<String, Integer>());
		info.addProperty("views", counts.getOrDefault("view", 0));
		info.addProperty("listens", counts.getOrDefault("listen", 0));
		info.addProperty("downloads", counts.getOrDefault("download", 0));
		JsonArray videoinfo = new JsonArray();
		videoinfo.add(info);

		// related: the same speaker or sub-topic, in the languages sent
		List<JsonObject> related = lectures(req, o -> o != l && (str(o, "speaker").equals(str(l, "speaker"))
				|| (!str(l, "subcategory").isEmpty() && str(o, "subcategory").equals(str(l, "subcategory")))));
		JsonArray relatedRows = new JsonArray();
		for (int i = 0; i < related.size() && i < 10; i++)
			relatedRows.add(row(related.get(i)));

		JsonArray commentList = new JsonArray();
		for (JsonObject c : comments.getOrDefault(id, new ArrayList<JsonObject>()))
			commentList.add(c.deepCopy());

		JsonObject details = new JsonObject();
		details.addProperty("videourl", str(l, "video").isEmpty() ? str(l, "audio") : str(l, "video"));
		details.add("videoinfo", videoinfo);
		details.add("relatedvideos", relatedRows);
		details.add("comments", commentList);
		details.add("multi_videolinks", new JsonArray());
		return object("VideoInfo", details);
	}

	private JsonObject postComment(JsonObject req) {
		JsonObject user = users.get(str(req, "user_id"));
		String id = str(req, "video_id"), text = str(req, "comment");
		if (user == null)
			return status(false, "Please log in to comment");
		if (!lectures.containsKey(id) || text.trim().isEmpty())
			return status(false, "Could not post the comment");
		JsonObject comment = new JsonObject();
		comment.addProperty("username", str(user, "email"));
		comment.addProperty("date", LocalDate.now().toString());
		comment.addProperty("comment", text);
		comments.computeIfAbsent(id, k -> new ArrayList<JsonObject>()).add(comment);
		return status(true, "Comment posted");
	}

	private JsonObject savePosition(JsonObject req) {
		long seconds;
		try {
			seconds = Long.parseLong(str(req, "times").trim());
		} catch (NumberFormatException e) {
			return status(false, "times must be a number of seconds");
		}
		positions.put(str(req, "userid") + "/" + str(req, "videoid"), seconds);
		return status(true, "Position saved");
	}

	private JsonObject downloadUrl(JsonObject req) {
		String id = str(req, "videoid");
		JsonObject l = lectures.get(id);
		if (l == null)
			// not a list: the app takes it as a failed request
			return object("DownloadUrl", "No lecture with id " + id);
		JsonObject url = new JsonObject();
		url.addProperty("status", "true");
		url.addProperty("speakername", speakerName(str(l, "speaker")));
		url.addProperty("lectureTitle", str(l, "title"));
		url.addProperty("ID", id);
		url.addProperty("AudioUrl", str(l, "audio"));
		JsonArray list = new JsonArray();
		list.add(url);
		return object("DownloadUrl", list);
	}

	/** Counts a view, listen or download of a lecture; getVideoDetails shows the counts. */
	private JsonObject counter(JsonObject req) {
		String id = str(req, "videoid"), type = str(req, "counttype");
		if (!lectures.containsKey(id) || type.isEmpty())
			return status(false, "Nothing counted");
		int count = counters.computeIfAbsent(id, k -> new HashMap<String, Integer>()).merge(type, 1, Integer::sum);
		JsonObject answer = status(true, type + " counted");
		answer.addProperty("videoid", id);
		answer.addProperty("counttype", type);
		answer.addProperty("count", count);
		return answer;
	}

	private JsonObject sourceTracking(JsonObject req) {
		int count = sources.merge(str(req, "source"), 1, Integer::sum);
		JsonObject answer = status(true, "Source recorded");
		answer.addProperty("count", count);
		return answer;
	}

	private JsonObject sourceTrackingError(JsonObject req) {
		JsonObject error = new JsonObject();
		error.addProperty("error_type", str(req, "error_type"));
		error.addProperty("error_message", str(req, "error_message"));
		playerErrors.add(error);
		return status(true, "Error recorded");
	}

	// ---- users and devices ----

	private JsonObject userByEmail(String email) {
		for (JsonObject u : users.values())
			if (str(u, "email").equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	private JsonObject login(JsonObject req) {
		JsonObject user = userByEmail(str(req, "username"));
		JsonObject login = new JsonObject();
		JsonObject answer = new JsonObject();
		if (user == null || !str(user, "password").equals(str(req, "password"))) {
			login.addProperty("error", user == null ? "No account found for " + str(req, "username") : "Incorrect password");
			answer.addProperty("loginStatus", false);
		} else {
			login.addProperty("ID", str(user, "id"));
			login.addProperty("user_email", str(user, "email"));
			login.addProperty("firstname", str(user, "First Name"));
			login.addProperty("lastname", str(user, "Last Name"));
			answer.addProperty("loginStatus", true);
			if (!str(req, "device_id").isEmpty())
				registerDevice(str(req, "device_id"), str(user, "id"), req);
		}
		answer.add("login", login);
		return answer;
	}

	private JsonObject resetPassword(JsonObject req) {
		String email = str(req, "username");
		JsonObject answer = userByEmail(email) == null
				? status(false, "No account found for " + email)
				: status(true, "A link to reset your password has been sent to " + email);
		answer.addProperty("output", str(answer, "message"));
		return answer;
	}

	/** The form's fields; dropdowns carry their choices under both "option" and "options". */
	private JsonArray registrationForm() {
		JsonArray form = new JsonArray();
		for (JsonElement e : catalogue.getAsJsonArray("registrationForm")) {
			JsonObject f = e.getAsJsonObject(), field = new JsonObject();
			field.addProperty("Label", str(f, "label"));
			field.addProperty("type", str(f, "type"));
			field.addProperty("required", str(f, "required"));
			if (f.has("options")) {
				field.add("option", f.get("options").deepCopy());
				field.add("options", f.get("options").deepCopy());
			}
			if (f.has("expand"))
				field.add("expand", f.get("expand").deepCopy());
			form.add(field);
		}
		return form;
	}

	/** The form's fields with the user's values. */
	private JsonElement profile(JsonObject req) {
		JsonObject user = users.get(str(req, "userid"));
		if (user == null)
			return status(false, "Please log in");
		JsonArray profile = new JsonArray();
		for (JsonElement e : registrationForm()) {
			JsonObject field = e.getAsJsonObject();
			field.remove("option");
			field.remove("options");
			field.remove("expand");
			field.addProperty("value", userValue(user, str(field, "Label"), str(field, "type")));
			profile.add(field);
		}
		return profile;
	}

	private static String userValue(JsonObject user, String label, String type) {
		if (type.equalsIgnoreCase("password"))
			return "";
		if (label.toLowerCase(Locale.ROOT).contains("email"))
			return str(user, "email");
		return str(user, label);
	}

	/** Request: userid and "fields", an object of profile label to new value. */
	private JsonObject editProfile(JsonObject req) {
		JsonObject user = users.get(str(req, "userid"));
		if (user == null)
			return status(false, "Please log in again to edit your profile");
		JsonObject fields = req.has("fields") && req.get("fields").isJsonObject() ? req.getAsJsonObject("fields") : new JsonObject();
		int changed = 0;
		for (JsonElement e : catalogue.getAsJsonArray("registrationForm")) {
			String label = str(e.getAsJsonObject(), "label");
			if (!fields.has(label))
				continue;
			String value = str(fields, label).trim();
			if (label.toLowerCase(Locale.ROOT).contains("email")) {
				JsonObject other = userByEmail(value);
				if (value.isEmpty() || (other != null && other != user))
					return status(false, "That email address can't be used");
				user.addProperty("email", value);
			} else if (str(e.getAsJsonObject(), "type").equalsIgnoreCase("password")) {
				if (!value.isEmpty())
					user.addProperty("password", value);
			} else {
				user.addProperty(label, value);
			}
			changed++;
		}
		JsonObject answer = status(true, changed == 0 ? "Nothing to update" : "Profile updated");
		answer.addProperty("output", str(answer, "message"));
		return answer;
	}

	/** Keeps the device's registration (its id, user, platform and app version). */
	private JsonObject saveMobi(JsonObject req) {
		if (str(req, "device_id").isEmpty())
			return status(false, "No device id");
		registerDevice(str(req, "device_id"), str(req, "userid"), req);
		JsonObject answer = status(true, "Device registered");
		answer.addProperty("devices", devices.size());
		return answer;
	}

	private void registerDevice(String deviceId, String userId, JsonObject req) {
		JsonObject device = new JsonObject();
		device.addProperty("device_id", deviceId);
		device.addProperty("userid", userId);
		device.addProperty("platform", str(req, "platform"));
		device.addProperty("version", str(req, "version"));
		devices.put(deviceId, device);
	}

	// ---- JSON helpers ----

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		if (e == null || e.isJsonNull())
			return "";
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private JsonObject object(String key, Object value) {
		JsonObject o = new JsonObject();
		o.add(key, value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
		return o;
	}

	/** The callers look for "true" in the answer, so a failure must not contain that word. */
	private static JsonObject status(boolean success, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success ? "true" : "false");
		o.addProperty("message", message);
		return o;
	}
}
