/*
 * Follows an oximetry study against the local ServiceStub, from the detail screen through
 * certification and a Bluetooth reading from a paired Nonin device to the upload for IDTF
 * verification. The helpers pair a named device on the simulated adapter and reach the
 * certification screen from study 1001's Upload link. The main case feeds device bytes through the
 * shadow socket and waits for the readings file. It then drives the upload screen and checks that
 * the study moved between the server's lists. The other cases cover a missing Nonin device, the
 * Bluetooth enable prompt, and an upload the server refuses.
 */
package com.velvavik.dmt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvavik.dmt.Utility.HttpRequest;
import com.velvavik.dmt.common.AppConstants;
import com.velvavik.dmt.nonin.MeasureTask;
import com.velvavik.dmt.server.ServiceStub;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class OximeterTest extends AppTest {

	private static final byte[] FORMAT = { 0x02, 0x70, 0x04, 0x02, 0x02, 0x00, 0x78, 0x03 };

	/**
	 * Enables the default adapter and makes one device with the given name its only bonded device.
	 * This way the Nonin case and the Headset case differ only by that name.
	 */
	private static void pair(String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:1C:05:00:31:50");
		shadowOf(device).setName(name);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
	}

	private DME_CertificationActivity certificationFromDetail() {
		loggedIn();
		DMT_DetailActivity detail = start(DMT_DetailActivity.class, "0", "id", "1001");
		// The Upload link appears once the detail has loaded, so the test polls for it before
		// tapping.
		waitFor(() -> link(detail, "Upload") != null);
		tap(link(detail, "Upload"));
		return next(detail, DME_CertificationActivity.class);
	}

	private static TextView link(DMT_DetailActivity detail, String label) {
		ArrayList<View> found = new ArrayList<View>();
		detail.findViewById(R.id.detailTable).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		// Returns null rather than failing when nothing matches, which lets waitFor keep polling
		// until the link exists.
		return found.isEmpty() ? null : (TextView) found.get(0);
	}

	@Test
	public void readsTheNoninAndUploadsTheStudyForIdtfVerification() throws Exception {
		// A device whose measuring interval has no minutes, so Cancel is enabled at once.
		File data = File.createTempFile("data", ".json");
		Files.writeString(data.toPath(), Files.readString(new File("stubs/server/data.json").toPath())
				.replace("\"deviceinterval\": \"1\"", "\"deviceinterval\": \"0\""));
		// The stub is replaced so it loads the edited data, and serviceUrl is set again so
		// requests reach the new one.
		server.stop();
		server = new ServiceStub(data);
		HttpRequest.serviceUrl = server.url();
		pair("Nonin 3150");

		DME_CertificationActivity cert = certificationFromDetail();
		assertEquals("DME/HME Certification", text(cert, R.id.tv_header));
		assertEquals("Paired device: Nonin 3150", ShadowToast.getTextOfLatestToast());
		click(cert, R.id.accept_next_btn);
		assertEquals("Please accept the terms", ShadowToast.getTextOfLatestToast());
		// Without the terms accepted, no interval request reaches the server.
		assertFalse(server.tokens.contains("SETINTERVALTIME"));

		((CheckBox) cert.findViewById(R.id.accept_chkbox)).setChecked(true);
		click(cert, R.id.accept_next_btn);
		// The task and its socket are set some time after the click, so the test polls both
		// private fields by reflection before using them.
		waitFor(() -> ReflectionHelpers.getField(cert, "receiveTask") != null);
		MeasureTask task = ReflectionHelpers.getField(cert, "receiveTask");
		waitFor(() -> ReflectionHelpers.getField(task, "socket") != null);
		BluetoothSocket socket = ReflectionHelpers.getField(task, "socket");

		InputStream sink = shadowOf(socket).getOutputStreamSink();
		byte[] command = new byte[FORMAT.length];
		// The first bytes the screen writes to the socket must equal FORMAT exactly.
		assertEquals(FORMAT.length, sink.read(command));
		assertArrayEquals(FORMAT, command);
		// ACK, then 250 frames whose pleth byte counts up from 20: every 25th count writes the
		// pleth of frames i - 5 and i - 17, ten pairs in all. The first frame comes in two pieces.
		byte[] frames = new byte[250 * 5];
		// Frame n carries pleth 20 + n % 100. At count 25, frames 20 and 8 therefore give 40 and
		// 28, the expected first line.
		for (int frame = 0; frame < 250; frame++)
			System.arraycopy(new byte[] { 1, 90, 70, (byte) (20 + frame % 100), 0 }, 0, frames, frame * 5, 5);
		OutputStream device = shadowOf(socket).getInputStreamFeeder();
		// The ACK and the first two bytes of frame 0 go first. After the pause, the rest starts at
		// offset 2, so the reader has to join a frame split across two reads.
		device.write(new byte[] { 0x06, 1, 90 });
		device.flush();
		Thread.sleep(200);
		device.write(frames, 2, frames.length - 2);
		device.flush();
		File file = new File(Environment.getExternalStorageDirectory(), "test.txt");
		// lines gives an empty list while the file is missing, so the wait just retries. 250
		// frames / 25 = 10 lines.
		waitFor(() -> lines(file).size() == 10);
		assertEquals("40,28", lines(file).get(0));

		AlertDialog reading = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> reading.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
		// Clicking Cancel ends the reading; certification then finishes and passes the file path
		// to the upload screen.
		reading.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(cert::isFinishing);
		Upload_OximeterActivity upload = next(cert, Upload_OximeterActivity.class);
		assertEquals(file.getPath(), upload.getIntent().getStringExtra(AppConstants.FILE));

		// Ten readings at 180 a minute make a 3 s session.
		waitFor(() -> text(upload, R.id.study_session_value).length() > 0);
		// 10 × 60 / 180 = 3.33 s. The test expects this shown as 3 whole seconds, with start and
		// end times exactly 3000 ms apart.
		assertEquals("00:00:03", text(upload, R.id.study_session_value));
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
		assertEquals(3000, format.parse(text(upload, R.id.end_value)).getTime()
				- format.parse(text(upload, R.id.start_value)).getTime());

		click(upload, R.id.transfer_idft_btn);
		// With the transfer box unchecked, a toast shows and no upload token reaches the server.
		assertEquals("Please accept the transfer to IDTF", ShadowToast.getTextOfLatestToast());
		assertFalse(server.tokens.contains("UPLOADOXIMETERWRISTOX"));
		((CheckBox) upload.findViewById(R.id.transfer_idft_chkbox)).setChecked(true);
		click(upload, R.id.transfer_idft_btn);
		waitFor(upload::isFinishing);
		// A successful upload deletes the readings file and reopens the detail at TO "1" for the
		// same study.
		assertFalse(file.exists());
		DMT_DetailActivity detail = next(upload, DMT_DetailActivity.class);
		assertEquals("1", detail.getIntent().getStringExtra(AppConstants.TO));
		assertEquals("1001", detail.getIntent().getStringExtra("id"));
		// Querying the server directly shows study 1001 in the pending IDTF verification list and
		// no longer in the pending data list.
		assertTrue(HttpRequest.postData("", "{'Obj':{'Token':'GETPENDINGOXIMETERIDTF_VERIFICATION'}}")
				.contains("\"1001\""));
		assertFalse(HttpRequest.postData("", "{'Obj':{'Token':'GETPENDINGOXIMETERDATA'}}")
				.contains("\"1001\""));
	}

	/**
	 * Reads the file as UTF-8 lines. Any failure, such as the file not existing yet, gives an
	 * empty list instead.
	 */
	private static List<String> lines(File file) {
		try {
			return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return Collections.emptyList();
		}
	}

	@Test
	public void withoutAPairedNoninTheUserIsSentToPairing() {
		// A bonded device without the Nonin name leads to the toast and a request for the
		// Bluetooth settings screen.
		pair("Headset");
		DME_CertificationActivity cert = certificationFromDetail();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No paired Nonin devices found!"));
		Intent pairing = shadowOf(cert).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, pairing.getAction());

		// The interval comes back with no device: no reading dialog, pairing is asked again.
		((CheckBox) cert.findViewById(R.id.accept_chkbox)).setChecked(true);
		click(cert, R.id.accept_next_btn);
		// Two toasts in all mean the interval reply has been handled.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS,
				shadowOf(cert).getNextStartedActivityForResult().intent.getAction());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theEnablePromptIsAskedOnceAndSetsUpOnce() {
		pair("Nonin 3150");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// With the adapter off, the screen first asks for Bluetooth to be enabled.
		DME_CertificationActivity cert = start(DME_CertificationActivity.class, null);
		Intent enable = shadowOf(cert).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		// A cancelled prompt gives one toast and starts no further activity for a result.
		shadowOf(cert).receiveResult(enable, Activity.RESULT_CANCELED, null);
		assertEquals("Bluetooth is turned off.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cert).getNextStartedActivityForResult());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Approving the same request later sets up the device. Two toasts in all show that the
		// prompt and the setup each happened once.
		shadowOf(cert).receiveResult(enable, Activity.RESULT_OK, null);
		assertEquals("Paired device: Nonin 3150", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void aRefusedUploadKeepsTheScreenAndTheFile() throws Exception {
		loggedIn();
		File file = File.createTempFile("readings", ".txt");
		Files.writeString(file.toPath(), "40,28\n41,29\n");
		// Study 1011 with a two-line file made here; the screen is started directly, with no
		// detail screen before it.
		Upload_OximeterActivity upload = start(Upload_OximeterActivity.class, null,
				AppConstants.STUDYID, "1011", AppConstants.FILE, file.getPath());
		waitFor(() -> text(upload, R.id.study_session_value).length() > 0);
		((CheckBox) upload.findViewById(R.id.transfer_idft_chkbox)).setChecked(true);
		click(upload, R.id.transfer_idft_btn);
		// The upload runs asynchronously, so the wait needs both the token at the server and the
		// toast.
		waitFor(() -> server.tokens.contains("UPLOADOXIMETERWRISTOX") && ShadowToast.shownToastCount() > 0);
		// The server's refusal message is shown, and both the screen and its file stay in place.
		assertEquals("Study 1011 is not waiting for an upload", ShadowToast.getTextOfLatestToast());
		assertFalse(upload.isFinishing());
		assertTrue(file.exists());
	}
}
