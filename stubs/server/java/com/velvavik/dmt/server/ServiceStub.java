package com.velvavik.dmt.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the DMT web service, which can't be had here. An HTTP server on 127.0.0.1 (a free
 * port) that takes the app's POSTed {"Obj":{...,"Token":...}} requests and answers each Token by
 * computing from the records in stubs/server/data.json and the request. Changes (signatures,
 * faxes, uploads) stay in memory for the life of the server. Fields whose names start with "_"
 * are the stand-in's own and are never sent.
 */
public class ServiceStub {

	private static final String DATE = "MM/dd/yyyy";

	private final HttpServer server;
	private final JSONObject data;
	/** The Token of every request received, in order. */
	public final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());

	public ServiceStub(File dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on the data file shipped in stubs/server, read from the project folder. */
	public static ServiceStub start() throws IOException, JSONException {
		return new ServiceStub(new File("stubs/server/data.json"));
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String reply;
		try {
			reply = answer(new JSONObject(body).getJSONObject("Obj")).toString();
		} catch (Exception e) {
			reply = "{\"Result\":\"false\",\"ResultCode\":\"400\",\"Message\":"
					+ JSONObject.quote("Bad request: " + e) + ",\"objAPI\":[]}";
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	synchronized JSONObject answer(JSONObject obj) throws Exception {
		String token = obj.optString("Token");
		tokens.add(token);
		switch (token) {
		case "VALIDATEUSER":
			return validateUser(obj);
		case "DASHBOARDGROUP":
			return dashboard();
		case "GETPENDINGOXIMETERDATA":
			return list(select("oximetry", "_state", "upload"), "StudyID", "StudyID");
		case "GETPENDINGOXIMETERIDTF_VERIFICATION":
			return list(select("oximetry", "_state", "idtf"), "StudyID", "StudyID");
		case "GETOXIMETRYRESULTS":
			return list(select("oximetry", "_state", "result"), "StudyID", "studyid");
		case "GETHSTQUEUE":
			return list(select("hst", "Status", obj.optString("Status")), "ScheduleHSTID", "ScheduleHSTID");
		case "GETREQUEUE":
			return list(select("re", "_state", "queue"), "ScheduleUserId", "ScheduleUserId");
		case "GETRERESULTS":
			return list(select("re", "_state", "result"), "ScheduleUserId", "ScheduleUserId");
		case "GETPARTICULARPENDINGOXIMETERDATA":
			return detail(find("oximetry", "StudyID", obj.optString("StudyID")));
		case "GETPARTICULARHSTQUEUE":
			return detail(find("hst", "ScheduleHSTID", obj.optString("ScheduleHstID")));
		case "GETPARTICULARREQUEUE":
			return detail(find("re", "ScheduleUserId", obj.optString("ScheduleUserId")));
		case "HSTRESULTSDOWNLOAD":
			return download(obj);
		case "GETFAXSTATUS":
			return faxStatus(findResult(obj.optString("Studyid"), null));
		case "SENDFAX":
			return sendFax(obj);
		case "SAVEAOBSIGNATURE":
			return saveSignature(obj);
		case "SETINTERVALTIME":
			return interval(obj.optString("Devicetype"));
		case "CALCULATETIME":
			return calculateTime(obj);
		case "UPLOADOXIMETERWRISTOX":
			return upload(obj);
		default:
			return result(false, "Unknown token " + token, new JSONArray());
		}
	}

	private static JSONObject result(boolean ok, String message, Object objAPI) throws JSONException {
		return new JSONObject().put("Result", String.valueOf(ok)).put("ResultCode", ok ? "200" : "400")
				.put("Message", message).put("objAPI", objAPI);
	}

	private JSONObject validateUser(JSONObject obj) throws JSONException {
		JSONObject user = find("users", "UserName", obj.optString("UserName"));
		if (user != null && user.getString("Password").equals(obj.optString("Password"))) {
			JSONObject ids = new JSONObject(user.toString());
			ids.remove("Password");
			return result(true, "Login successful", new JSONArray().put(ids));
		}
		return result(false, "Invalid username or password", new JSONArray());
	}

	/** Every entry of one of the data file's lists. */
	private List<JSONObject> records(String key) throws JSONException {
		List<JSONObject> records = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray(key);
		for (int i = 0; i < all.length(); i++)
			records.add(all.getJSONObject(i));
		return records;
	}

	private List<JSONObject> select(String kind, String field, String value) throws JSONException {
		return select(records(kind), field, value);
	}

	/** The first entry of the list key whose field holds value, or null. */
	private JSONObject find(String key, String field, String value) throws JSONException {
		List<JSONObject> found = select(key, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** A result study by the id its fax goes under; kind 0 oximetry, 1 HST, 2 R&E, null any. */
	private JSONObject findResult(String id, String kind) throws JSONException {
		JSONObject record = null;
		if (kind == null || kind.equals("0"))
			record = find("oximetry", "StudyID", id);
		if (record == null && (kind == null || kind.equals("1")))
			record = find("hst", "ScheduleHSTID", id);
		if (record == null && (kind == null || kind.equals("2")))
			record = find("re", "UserId", id);
		boolean isResult = record != null && ("result".equals(record.optString("_state"))
				|| "HST Completed".equals(record.optString("Status")));
		return isResult ? record : null;
	}

	private JSONObject list(List<JSONObject> records, String idField, String replyKey) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject record : records) {
			rows.put(new JSONObject().put("PatientName", record.getString("LastName") + ", " + record.getString("FirstName"))
					.put(replyKey, record.getString(idField)));
		}
		return result(true, "", new JSONObject().put("APIobj", rows));
	}

	private JSONObject detail(JSONObject record) throws JSONException {
		JSONArray rows = new JSONArray();
		if (record != null) {
			JSONObject row = new JSONObject();
			for (String key : keys(record)) {
				if (!key.startsWith("_"))
					row.put(key, record.get(key));
			}
			row.put("PhysicianName", find("physicians", "physicianId", record.getString("physicianId"))
					.getString("PhysicianName"));
			rows.put(row);
		}
		return result(record != null, record != null ? "" : "No such record", rows);
	}

	private static List<String> keys(JSONObject object) {
		List<String> keys = new ArrayList<String>();
		for (java.util.Iterator<String> it = object.keys(); it.hasNext();)
			keys.add(it.next());
		return keys;
	}

	private JSONObject dashboard() throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (String kind : new String[] { "oximetry", "hst", "re" })
			all.addAll(records(kind));

		List<JSONObject> hstDone = select("hst", "Status", "HST Completed");
		int odiAboveFive = 0, candidates = 0;
		for (JSONObject record : hstDone) {
			double ahi = record.isNull("AHI") ? 0 : record.getDouble("AHI");
			if (ahi > 5)
				odiAboveFive++;
			if (ahi >= 15)
				candidates++;
		}
		JSONObject hst = new JSONObject().put("HSTQueueCount", count(select("hst", "Status", "NIL")))
				.put("HSTResultsCount", count(hstDone)).put("HSTODIAboveFive", String.valueOf(odiAboveFive))
				.put("SleepCandidates", String.valueOf(candidates));

		// Physicians ranked by the studies they referred, most first.
		List<JSONObject> ranking = new ArrayList<JSONObject>();
		for (JSONObject physician : records("physicians")) {
			ranking.add(new JSONObject(physician.toString()).put("NoOfVisitors",
					count(select(all, "physicianId", physician.getString("physicianId")))));
		}
		Collections.sort(ranking, (a, b) -> Integer.parseInt(b.optString("NoOfVisitors"))
				- Integer.parseInt(a.optString("NoOfVisitors")));

		List<JSONObject> oxiResults = select("oximetry", "_state", "result");
		JSONObject group = new JSONObject()
				.put("GroupCount", count(select(oxiResults, "QualifyStatus", "Non Qualifier")))
				.put("Group1", count(select(oxiResults, "QualifyStatus", "Medicare Group 1")))
				.put("Group1Five", count(select(oxiResults, "QualifyStatus", "Medicare Group 1 Five")))
				.put("Group2", count(select(oxiResults, "QualifyStatus", "Medicare Group 2")));

		List<JSONObject> reResults = select("re", "_state", "result");
		JSONObject re = new JSONObject().put("ReCount", count(select("re", "_state", "queue")))
				.put("ReResultsCount", count(reResults))
				.put("REQualified", count(select(reResults, "Qualified", "Qualified")))
				.put("ReNONQualified", count(select(reResults, "Qualified", "Not Qualified")))
				.put("ReBorderLine", count(select(reResults, "Qualified", "Borderline")))
				.put("ReCancel", count(select("re", "_state", "cancelled")));

		// Average days from schedule to test over the completed oximetry studies.
		SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.US);
		double days = 0;
		for (JSONObject record : oxiResults) {
			days += TimeUnit.MILLISECONDS.toDays(format.parse(record.getString("TestDate")).getTime()
					- format.parse(record.getString("ScheduleDate")).getTime());
		}
		String avg = oxiResults.isEmpty() ? "0" : String.format(Locale.US, "%.1f days", days / oxiResults.size());
		JSONObject oximetry = new JSONObject()
				.put("PendingOxmDataUpload", count(select("oximetry", "_state", "upload")))
				.put("PendingIDTFVerification", count(select("oximetry", "_state", "idtf")))
				.put("CompletedOxmStudies", count(oxiResults)).put("AvgTime", avg)
				.put("MedicareGr1Qualifiers", group.getString("Group1"))
				.put("MedicareGr2Qualifiers", group.getString("Group2"))
				.put("MedicareGr3Qualifiers", "0").put("NonQualifiers", group.getString("GroupCount"));

		JSONObject objAPI = new JSONObject().put("HSTStatisticsCount", new JSONArray().put(hst))
				.put("GetPhysicianRanking", new JSONArray(ranking)).put("DashBoardGroup", group)
				.put("ReQueueCount", new JSONArray().put(re)).put("DashBoard3", new JSONArray().put(oximetry));
		return result(true, "", objAPI);
	}

	private static List<JSONObject> select(List<JSONObject> records, String field, String value) {
		List<JSONObject> selected = new ArrayList<JSONObject>();
		for (JSONObject record : records) {
			if (value.equals(record.optString(field)))
				selected.add(record);
		}
		return selected;
	}

	private static String count(List<JSONObject> records) {
		return String.valueOf(records.size());
	}

	private JSONObject download(JSONObject obj) throws JSONException {
		JSONObject record = find("hst", "ScheduleHSTID", obj.optString("StudyID"));
		if (record == null || !obj.optString("DocumentName").equals(record.optString("DocumentName"))
				|| !obj.optString("DocumentPath").equals(record.optString("DocumentPath")))
			return result(false, "No such document", new JSONObject());
		String link = data.getString("documentHost") + "/" + record.getString("DocumentPath").replace('\\', '/')
				+ "/" + record.getString("DocumentName");
		return result(true, "", new JSONObject().put("DownloadLink", link));
	}

	private JSONObject faxStatus(JSONObject record) throws JSONException {
		if (record == null)
			return result(false, "No such result", new JSONObject());
		JSONObject fax = record.optJSONObject("_fax");
		if (fax == null) {
			fax = new JSONObject().put("FaxStatus", JSONObject.NULL).put("Attempts", 0)
					.put("TransmissionConfirmation", JSONObject.NULL);
			record.put("_fax", fax);
		}
		return result(true, "", fax);
	}

	private JSONObject sendFax(JSONObject obj) throws JSONException {
		String number = obj.optString("FaxNumber").trim();
		JSONObject record = findResult(obj.optString("Studyid"), obj.optString("TO"));
		if (record == null || number.isEmpty())
			return result(false, record == null ? "No such result" : "No fax number", new JSONObject());
		JSONObject fax = faxStatus(record).getJSONObject("objAPI");
		fax.put("Attempts", fax.getInt("Attempts") + 1).put("FaxStatus", "Queued to " + number)
				.put("TransmissionConfirmation", JSONObject.NULL);
		return result(true, "Fax queued to " + number + ", attempt " + fax.getInt("Attempts"), fax);
	}

	private JSONObject saveSignature(JSONObject obj) throws JSONException {
		JSONObject record = find("oximetry", "StudyID", obj.optString("StudyID"));
		if (record == null)
			return result(false, "Study " + obj.optString("StudyID") + " not found", new JSONObject());
		if (Base64.getDecoder().decode(obj.optString("Signature")).length == 0)
			return result(false, "The signature is empty", new JSONObject());
		record.put("AOB", true).put("_signature", obj.getString("Signature")).put("_signedBy", obj.optString("SignedBy"));
		return result(true, "AOB signed by " + obj.optString("SignedBy"), new JSONObject());
	}

	private JSONObject interval(String type) throws JSONException {
		JSONObject device = find("devices", "DeviceType", type);
		if (device == null)
			return result(false, "Unknown device " + type, new JSONObject());
		return result(true, "", new JSONObject().put("deviceinterval", device.getString("deviceinterval")));
	}

	/** The readings of an upload: the non-empty lines of the Base64 file. */
	private static List<String> readings(JSONObject obj) {
		String text = new String(Base64.getMimeDecoder().decode(obj.optString("DeviceData")), StandardCharsets.UTF_8);
		List<String> readings = new ArrayList<String>();
		for (String line : text.split("\n")) {
			if (!line.trim().isEmpty())
				readings.add(line.trim());
		}
		return readings;
	}

	/**
	 * The session lasts one sampling period per reading and ends now, when its data arrives.
	 */
	private JSONObject calculateTime(JSONObject obj) throws JSONException {
		JSONObject record = find("oximetry", "StudyID", obj.optString("StudyID"));
		JSONObject device = record == null ? null : find("devices", "DeviceType", record.getString("DeviceType"));
		if (device == null)
			return result(false, "No oximeter study " + obj.optString("StudyID"), new JSONObject());
		long seconds = readings(obj).size() * 60L / device.getInt("readingsPerMinute");
		Date end = new Date();
		Date start = new Date(end.getTime() - seconds * 1000);
		SimpleDateFormat format = new SimpleDateFormat(DATE + " HH:mm:ss", Locale.US);
		String session = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		return result(true, "", new JSONObject().put("Session", session)
				.put("ReportStartTime", format.format(start)).put("ReportEndTime", format.format(end)));
	}

	private JSONObject upload(JSONObject obj) throws JSONException {
		JSONObject record = find("oximetry", "StudyID", obj.optString("StudyID"));
		if (record == null || !"upload".equals(record.optString("_state")))
			return result(false, "Study " + obj.optString("StudyID") + " is not waiting for an upload", new JSONObject());
		record.put("_state", "idtf").put("_readings", new JSONArray(readings(obj)))
				.put("PatientStatus", "Uploaded");
		return result(true, "Oximeter data uploaded for IDTF verification", new JSONObject());
	}
}
