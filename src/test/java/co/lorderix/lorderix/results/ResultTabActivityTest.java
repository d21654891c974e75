/*
 * Robolectric tests that run ResultTabActivity against a real DatabaseHelper and a loopback
 * RestServer started fresh for each test. The seed, result and question helpers write rows
 * straight into the database before start() builds the activity. Then tab, row, clickRow and
 * removeRow drive the screen as a user would. Each UI step is followed by settle(), so the lists
 * reload and lay out before anything is read. Rows appear newest first, so the last seeded row is
 * always at position 0.
 */
package co.lorderix.lorderix.results;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;

import co.lorderix.lorderix.TestSupport;
import co.lorderix.lorderix.activity.imageDraw.BitmapUtils;
import co.lorderix.lorderix.activity.result.AllListFragment;
import co.lorderix.lorderix.activity.result.PendingListFragment;
import co.lorderix.lorderix.activity.result.ResultTabActivity;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.database.model.QuestionChoiceData;
import co.lorderix.lorderix.database.model.QuestionsData;
import co.lorderix.lorderix.database.model.ResultDataModel;
import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.Constant;

import com.lorderix.lorderix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.concurrent.TimeUnit;

import restserver.RestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The results tabs. */
@RunWith(RobolectricTestRunner.class)
public class ResultTabActivityTest {
    private Application app;
    private DatabaseHelper db;
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.startFirebase();
        // The server holds its upload state in memory, so starting it here gives each test an
        // empty server; tearDown stops it again.
        server = TestSupport.startServer();
        db = new DatabaseHelper(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each row gets its own folder, named from how many image rows already exist: the first seed
     * writes to f0, the second to f1. The remove test relies on these folder names. The return
     * value is the id from insertImage, and the remove test expects 2 for the second seed. All
     * rows share one creation date unless a test overwrites it.
     */
    private long seed(String status, String requestId) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        String folder = "f" + db.getAllImageData().size();
        return db.insertImage(BitmapUtils.createFinalBitmapFile("first", bitmap, folder, app),
                BitmapUtils.createFinalBitmapFile("final", bitmap, folder, app), status, "", requestId, "2026-01-01 10:00:00");
    }

    /**
     * Every result is stored with location "Arm", which is why rows that have results show Arm in
     * their location column.
     */
    private void result(String requestId, String label, double prob) {
        ResultDataModel model = new ResultDataModel();
        model.setRequestId(requestId);
        model.setLabel(label);
        model.setProb(prob);
        model.setLocation("Arm");
        db.insertResult(model);
    }

    /**
     * Stores one question together with a single "Yes" choice that leads to "end". That is enough
     * for the row's request id to count as having questions on the device.
     */
    private void question(String requestId, String qid) {
        QuestionsData q = new QuestionsData();
        q.setQuestionID(qid);
        q.setrequestId(requestId);
        db.insertQuestion(q);
        db.insertQuestionValues(new QuestionChoiceData(0, "Yes", qid, "end", requestId));
    }

    private ResultTabActivity start() {
        ResultTabActivity activity = Robolectric.buildActivity(ResultTabActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Lets the lists reload and lay out, and the pager scroll. */
    private void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Selecting the tab and settling lets the pager scroll and the fragment build its view,
     * because the list is read from that view straight afterwards.
     */
    private ListView tab(ResultTabActivity activity, int position) {
        activity.tabLayout.getTabAt(position).select();
        settle();
        View page = ((FragmentPagerAdapter) activity.viewPager.getAdapter()).getItem(position).getView();
        return page.findViewById(R.id.listView);
    }

    /** The row's view, scrolled into sight as a user would. */
    private View rowView(ListView list, int position) {
        list.setSelection(position);
        settle();
        // A ListView keeps child views only for visible rows, so the child index is relative to
        // the first visible row. For example, if setSelection(2) scrolls so that row 1 is first,
        // row 2 is child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String row(ListView list, int position) {
        View row = rowView(list, position);
        // Packs one row into "status|strip colour|date|location|labels". The colour is the strip's
        // ARGB value in lowercase hex with the ff alpha kept, for example ff43a047, so a colour
        // change shows up as a string difference.
        return ((TextView) row.findViewById(R.id.tvStatus)).getText() + "|"
                + Integer.toHexString(((GradientDrawable) row.findViewById(R.id.viewStripLine).getBackground()).getColor().getDefaultColor()) + "|"
                + ((TextView) row.findViewById(R.id.tvCaptureDate)).getText() + "|"
                + ((TextView) row.findViewById(R.id.tvLocation)).getText() + "|"
                + ((TextView) row.findViewById(R.id.tvFinalResult)).getText();
    }

    /** Taps the row; returns the screen it opens and the request id it hands over (or the jump). */
    private String clickRow(ListView list, int position) {
        rowView(list, position).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The regex strips everything up to the last dot, leaving the bare class name. A requestId
        // extra wins; otherwise the jump extra is shown, or -1 when neither is present.
        return next.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
                + (next.hasExtra("requestId") ? next.getStringExtra("requestId") : next.getIntExtra("jump", -1));
    }

    /**
     * Removal takes four steps: the three-dots icon, the popup's remove item, then the dialog. In
     * the tests, tvCancel keeps the row and tvClose confirms the delete.
     */
    private void removeRow(ListView list, int position, int button) {
        rowView(list, position).findViewById(R.id.imgThreeDots).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.remove));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        settle();
    }

    @Test
    public void tabsShowRowsWithStatusColourDateLocationAndLabels() {
        seed(Constant.COMPLETED, "done");
        seed(Constant.REJECTED, "bad");
        seed(Constant.PENDING_SUBMISSION, null);
        result("done", "Needs attention", 0.2);
        result("done", "Benign", 0.8);
        result("bad", "Rejected", 1.0);
        // This overwrites the fixed seed date on every row, so each row must show the same
        // formatted date, 05 March 2024.
        db.getWritableDatabase().execSQL("UPDATE UserImageData SET created_date='2024-03-05 12:00:00'");

        ResultTabActivity activity = start();
        ListView list = tab(activity, 0);
        assertEquals(3, list.getCount());
        // The pending row is seeded last, so it comes first. It has no results, so its location
        // and labels are both empty.
        assertEquals("Pending submission|fffb8c00|05 March 2024||", row(list, 0));
        assertEquals("Rejected|ffe53935|05 March 2024|Arm|Rejected", row(list, 1));
        // Both labels of "done" are joined with ", ", and Benign is listed first even though it
        // was inserted second.
        assertEquals("Completed|ff43a047|05 March 2024|Arm|Benign, Needs attention", row(list, 2));
        // Tab 1 holds only the pending row. Tab 2 holds the two rows that have answers, Rejected
        // first because it is newer.
        list = tab(activity, 1);
        assertEquals(1, list.getCount());
        assertTrue(row(list, 0).startsWith("Pending submission"));
        list = tab(activity, 2);
        assertEquals(2, list.getCount());
        assertTrue(row(list, 0).startsWith("Rejected"));
    }

    @Test
    public void rowOpensTheScreenOfItsStatus() {
        // ANYLIZING is the status constant's name as the code spells it.
        seed(Constant.ANYLIZING, "r1");
        seed(Constant.COMPLETED, "r2");
        seed(Constant.PENDING_QUESTIONNAIRE, "r3");
        seed(Constant.PENDING_QUESTIONNAIRE, "r4");
        question("r4", "a");

        ListView list = tab(start(), 0);
        // Newest first: r4 has a stored question and goes to the questionnaire, while r3 has none
        // and goes to the download screen instead.
        assertEquals("QuestionAskingActivity r4", clickRow(list, 0));
        assertEquals("DownloadQuestionActivity r3", clickRow(list, 1));
        assertEquals("ResultListActivity r2", clickRow(list, 2));
        // The analysing row hands over a jump value of 1 rather than a request id.
        assertEquals("ImageProcessingActivity 1", clickRow(list, 3));
    }

    @Test
    public void pullToRefreshUploadsThenFetchesQuestions() throws Exception {
        CommonFunction.storeAgeGroup(app, "40");
        // Inserted with no request id. The first refresh has to upload it, and the test checks
        // that the id the server hands out is the one stored on the row.
        seed(Constant.PENDING_SUBMISSION, null);
        ResultTabActivity activity = start();
        AllListFragment fragment = (AllListFragment) ((FragmentPagerAdapter) activity.viewPager.getAdapter()).getItem(0);

        fragment.onRefresh();
        // The upload runs off the main thread, so the test polls the database instead of settling
        // the looper.
        assertTrue(TestSupport.waitFor(() -> Constant.ANYLIZING.equals(db.getAllImageData().get(0).getStatus())));
        String requestId = db.getAllImageData().get(0).getrequestId();
        assertEquals(server.uploads.get(0).requestId, requestId);

        fragment.onRefresh();
        // The second refresh fetches the server's questionnaire, which has three questions (a, b
        // and h). It stores all three and moves the row to pending questionnaire.
        assertTrue(TestSupport.waitFor(() -> Constant.PENDING_QUESTIONNAIRE.equals(db.getDataByRequestId(requestId).getStatus())));
        assertEquals(3, db.getQuestionDataList(requestId).size());
        settle();
        // Settling lets the list redraw after the background status change, so the row now reads
        // "Pending your input".
        assertTrue(row(fragment.listView, 0).startsWith("Pending your input"));
    }

    @Test
    public void uploadFinishingAfterTheScreenIsLeftIsStored() throws Exception {
        CommonFunction.storeAgeGroup(app, "40");
        seed(Constant.PENDING_SUBMISSION, null);
        ActivityController<ResultTabActivity> screen = Robolectric.buildActivity(ResultTabActivity.class).setup();
        settle();
        PendingListFragment fragment = (PendingListFragment) ((FragmentPagerAdapter) screen.get().viewPager.getAdapter()).getItem(1);
        // Starts the upload from the pending tab and destroys the activity at once. The status
        // must still reach ANYLIZING, so the upload's result is written even though its screen is
        // gone.
        fragment.onRefresh();
        screen.pause().stop().destroy();
        assertTrue(TestSupport.waitFor(() -> Constant.ANYLIZING.equals(db.getAllImageData().get(0).getStatus())));
    }

    @Test
    public void removeAsksThenDeletesRowsFolderAndUpdatesLists() {
        seed(Constant.COMPLETED, "done");
        question("done", "a");
        question("done", "h");
        result("done", "Benign", 0.8);
        result("done", "Needs attention", 0.2);
        long pendingId = seed(Constant.PENDING_SUBMISSION, null);
        // The pending row was the second seed, so its images sit in f1, while the completed row's
        // images sit in f0.
        File pendingFolder = new File(Environment.getExternalStorageDirectory() + "/.lorderix/f1");

        ResultTabActivity activity = start();
        // Row 0 is the pending row, since it is newest. Cancelling must leave both rows and the
        // folder in place.
        removeRow(tab(activity, 0), 0, R.id.tvCancel);
        assertEquals(2, db.getAllImageData().size());
        assertTrue(pendingFolder.exists());

        // Confirming deletes the pending row and its f1 folder. The completed row's questions,
        // choice values and results must stay untouched, and both tabs must shrink.
        removeRow(tab(activity, 0), 0, R.id.tvClose);
        assertEquals(1, db.getAllImageData().size());
        assertFalse(pendingFolder.exists());
        assertEquals(2, pendingId);
        assertEquals(2, db.getQuestionDataList("done").size());
        assertEquals(1, db.getQuestionValueData("done", "h").size());
        assertEquals(2, db.getResultData("done").size());
        assertEquals(1, tab(activity, 0).getCount());
        assertEquals(0, tab(activity, 1).getCount());

        // Deleting the last row also clears its questions, choice values, results and f0 folder,
        // which leaves tab 2 empty.
        removeRow(tab(activity, 0), 0, R.id.tvClose);
        assertTrue(db.getAllImageData().isEmpty());
        assertTrue(db.getQuestionDataList("done").isEmpty());
        assertTrue(db.getQuestionValueData("done", "a").isEmpty());
        assertTrue(db.getResultData("done").isEmpty());
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/.lorderix/f0").exists());
        assertEquals(0, tab(activity, 2).getCount());
    }
}
