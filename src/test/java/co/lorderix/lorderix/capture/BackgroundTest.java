package co.lorderix.lorderix.capture;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.lorderix.lorderix.TestSupport;
import co.lorderix.lorderix.activity.imageDraw.BitmapUtils;
import co.lorderix.lorderix.activity.quize.ImageProcessingActivity;
import co.lorderix.lorderix.activity.result.ResultTabActivity;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.database.model.ImageData;
import co.lorderix.lorderix.firebase.MyFirebaseMessagingService;
import co.lorderix.lorderix.receiver.AlarmReceiver;
import co.lorderix.lorderix.utility.Constant;
import co.lorderix.lorderix.utility.PrefManager;

import com.android.volley.NetworkDispatcher;
import com.lorderix.lorderix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.List;

import restserver.RestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background retries from the alarm and from push messages. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private Application app;
    private RestServer server;
    private DatabaseHelper db;
    private PrefManager prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.startFirebase();
        server = TestSupport.startServer();
        db = new DatabaseHelper(app);
        prefs = new PrefManager(app, Constant.myprefes);
        TestSupport.storeBiodata(app, "35", "Male", "Chile", "Latino");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A row as ImageProcessingActivity stores one when the upload could not be made. */
    private void pendingRow() {
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        long id = db.insertImage("", "", Constant.PENDING_SUBMISSION, "", "", "");
        ImageData data = new ImageData();
        data.setId((int) id);
        data.setFirstImage(BitmapUtils.createFinalBitmapFile("first", image, id + "", app));
        data.setFinalimage(BitmapUtils.createFinalBitmapFile("final", image, id + "", app));
        db.updateImageData(data);
    }

    private boolean allHaveStatus(String status) {
        return db.getAllImageData().stream().allMatch(row -> status.equals(row.getStatus()));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(Notification notification, Context context) {
        return ((TextView) notification.contentView.apply(context, new FrameLayout(context)).findViewById(androidx.media.R.id.text)).getText().toString();
    }

    @Test
    public void alarmUploadsThenFetchesQuestions() throws Exception {
        pendingRow();
        pendingRow();
        prefs.put("background_timer_count", 1);
        new AlarmReceiver().onReceive(app, new Intent());
        assertTrue(TestSupport.waitFor(() -> allHaveStatus(Constant.ANYLIZING)));
        assertEquals(2, server.uploads.size());
        assertEquals(2, prefs.getInt("background_timer_count", -1));

        new AlarmReceiver().onReceive(app, new Intent());
        assertTrue(TestSupport.waitFor(() -> allHaveStatus(Constant.PENDING_QUESTIONNAIRE)));
        TestSupport.waitFor(() -> shadowOf(notifications()).size() == 2);
        for (ImageData row : db.getAllImageData()) {
            assertEquals(3, db.getQuestionDataList(row.getrequestId()).size());
            Notification shown = shadowOf(notifications()).getNotification(row.getId());
            assertEquals(app.getString(R.string.finished_processing), text(shown, app));
            assertEquals(1, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("jump", 0));
            assertEquals(row.getrequestId(), shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("requestId"));
        }
        // one announcement per request, once all its questions are stored; one queue's dispatchers serve every request
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream().filter(i -> "firebaseNotificationBroadcast".equals(i.getAction())).count());
        assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count() <= 4);

        new AlarmReceiver().onReceive(app, new Intent());
        assertEquals(-1, prefs.getInt("background_timer_count", 0));
    }

    @Test
    public void alarmIntervalsAndRefusedQuestions() throws Exception {
        // a row the server never handed out: it refuses the questions request (404)
        long id = db.insertImage("", "", Constant.ANYLIZING, "", "unknown-id", "2026-01-01 10:00:00");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        int[][] countAndDelay = {{1, 30000}, {5, 60000}, {7, 90000}, {8, 300000}, {10, 900000}, {12, 3600000}};
        for (int[] step : countAndDelay) {
            prefs.put("background_timer_count", step[0]);
            long before = Calendar.getInstance().getTimeInMillis();
            new AlarmReceiver().onReceive(app, new Intent());
            long at = shadowAlarms.getNextScheduledAlarm().getTriggerAtMs();
            assertTrue(at >= before + step[1] && at <= Calendar.getInstance().getTimeInMillis() + step[1]);
            assertEquals(step[0] + 1, prefs.getInt("background_timer_count", -1));
        }
        // the list has ended: no further alarm
        alarms.cancel(PendingIntent.getBroadcast(app, 0, new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE));
        new AlarmReceiver().onReceive(app, new Intent());
        assertNull(shadowAlarms.getNextScheduledAlarm());
        assertEquals(-1, prefs.getInt("background_timer_count", 0));

        assertTrue(TestSupport.waitFor(() -> ShadowLog.getLogsForTag("Error").stream().anyMatch(l -> l.msg.contains("unknown requestId"))));
        assertEquals(Constant.ANYLIZING, db.getDataByRequestId("unknown-id").getStatus());
        assertEquals(0, db.getQuestionDataList("unknown-id").size());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void pushRetriesNotifiesAndOpensResults() throws Exception {
        pendingRow();
        pendingRow();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("status", "pending"));
        assertTrue(TestSupport.waitFor(() -> allHaveStatus(Constant.ANYLIZING)));

        List<ImageData> rows = db.getAllImageData();
        String requestId = rows.get(1).getrequestId();
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("requestId", requestId).putExtra("status", "analyzing"));
        assertTrue(TestSupport.waitFor(() -> allHaveStatus(Constant.PENDING_QUESTIONNAIRE)));
        assertEquals(1, shadowOf(notifications()).size());
        Notification shown = shadowOf(notifications()).getNotification(rows.get(1).getId());
        assertEquals(requestId, shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("requestId"));
        // a second request's notification opens that request
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("requestId", rows.get(0).getrequestId()).putExtra("status", "analyzing"));
        shown = shadowOf(notifications()).getNotification(rows.get(0).getId());
        assertEquals(rows.get(0).getrequestId(), shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("requestId"));

        // a notification message reaches the open processing screen, which opens the results
        Robolectric.buildActivity(ImageProcessingActivity.class, new Intent().putExtra("jump", 1)).setup();
        shadowOf(app).clearNextStartedActivities();
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("requestId", requestId)
                .putExtra("status", "completed").putExtra("gcm.n.e", "1").putExtra("gcm.notification.body", "Done"));
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ResultTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
