/*
 * End-to-end Robolectric tests of the diagnosis flow against a local RestServer started for each
 * test. An image is uploaded through ImageProcessingAPI and recorded as a pending row, and the
 * download screen fetches the questionnaire into DatabaseHelper. The question screen walks its
 * branches and posts the answers, and the results list, detail and feedback screens read and
 * update the stored results. Server replies arrive asynchronously, so steps that wait on the
 * server poll with TestSupport.waitFor, while steps that only post to the main looper idle it
 * briefly. The server keeps what it receives in its answers and feedback maps, keyed by request
 * id.
 */
package co.lorderix.lorderix.results;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.lorderix.lorderix.TestSupport;
import co.lorderix.lorderix.activity.feedback.FeedBackActivity;
import co.lorderix.lorderix.activity.feedback.FeedbackDetailActivity;
import co.lorderix.lorderix.activity.imageDraw.BitmapUtils;
import co.lorderix.lorderix.activity.policy.HomePolicyActivitySwappable;
import co.lorderix.lorderix.activity.quize.DownloadQuestionActivity;
import co.lorderix.lorderix.activity.quize.QuestionAskingActivity;
import co.lorderix.lorderix.activity.result.ResultDetailActivity;
import co.lorderix.lorderix.activity.result.ResultListActivity;
import co.lorderix.lorderix.api.ImageProcessingAPI;
import co.lorderix.lorderix.api.ImageProcessingCallback;
import co.lorderix.lorderix.database.DatabaseHelper;
import co.lorderix.lorderix.database.model.QuestionChoiceData;
import co.lorderix.lorderix.database.model.ResultDataModel;
import co.lorderix.lorderix.utility.CommonFunction;
import co.lorderix.lorderix.utility.Constant;

import com.lorderix.lorderix.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import restserver.RestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download the questionnaire, answer it, see the results, give feedback. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsResultsFeedbackTest {
    private Application app;
    private DatabaseHelper db;
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own server, and tearDown stops it so the next setUp can start
        // another.
        server = TestSupport.startServer();
        db = new DatabaseHelper(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Uploads through the app's API (null: an empty image) and stores the row as the list holds it. */
    private String uploadedRequest(Bitmap image) throws Exception {
        // A null image gives a zero-length file. A bitmap is written out by createFinalBitmapFile,
        // which returns the file's path.
        File file = image == null ? new File(Environment.getExternalStorageDirectory(), "empty.jpg")
                : new File(BitmapUtils.createFinalBitmapFile("final", image, "up", app));
        // createNewFile creates the empty file and does nothing when the file already exists, so a
        // written bitmap keeps its content.
        file.createNewFile();
        AtomicReference<String> answer = new AtomicReference<>();
        // The callback may fire on another thread, so it writes into an AtomicReference that the
        // polling below reads.
        ImageProcessingAPI.uploadImageAPI(0, "{\"age\":40}", "token", file, new ImageProcessingCallback.uploadImageDataCallbacks() {
            public void uploadImageDataCallbacksSuccess(String response, long id) { answer.set(response); }
            public void uploadImageDataCallbacksError(String error) { answer.set(error); }
        }, app);
        assertTrue(TestSupport.waitFor(() -> answer.get() != null));
        // An error reply lands in the same reference. Parsing it, or reading requestId or
        // timestamp, then fails the test.
        JSONObject response = new JSONObject(answer.get());
        // The row gets status PENDING_QUESTIONNAIRE plus the server's requestId and timestamp. The
        // answer upload is later checked to send this same timestamp back.
        db.insertImage(file.getPath(), file.getPath(), Constant.PENDING_QUESTIONNAIRE, "", response.getString("requestId"), response.getString("timestamp"));
        return response.getString("requestId");
    }

    private DownloadQuestionActivity download(String requestId) {
        Intent intent = new Intent(app, DownloadQuestionActivity.class).putExtra("requestId", requestId);
        DownloadQuestionActivity activity = Robolectric.buildActivity(DownloadQuestionActivity.class, intent).setup().get();
        // This tap starts the download, and the method returns without waiting. Callers then poll
        // for the next screen or the snackbar.
        activity.findViewById(R.id.tvLetsDoIt).performClick();
        return activity;
    }

    private Intent nextScreen() throws InterruptedException {
        // peek leaves the intent queued while polling; get then removes it, so the next check
        // starts from an empty queue.
        assertTrue(TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        return shadowOf(app).getNextStartedActivity();
    }

    private Activity questions(Intent intent) {
        return Robolectric.buildActivity(QuestionAskingActivity.class, intent).setup().get();
    }

    private void pick(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listViewChoice);
        // The click goes through the list with the row view, its position, and the position as id.
        // The short idle then runs whatever the click posted.
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private void next(Activity activity) {
        activity.findViewById(R.id.rlNext).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The question and its choices, ticked ones marked with "+". */
    private String screen(Activity activity) {
        ListView list = activity.findViewById(R.id.listViewChoice);
        // This builds strings like "What changed? Size,Colour+,Shape,Itching": a space before the
        // first choice, commas between choices, and + after ticked ones.
        StringBuilder text = new StringBuilder(((TextView) activity.findViewById(R.id.tvQuestion)).getText());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts as ticked if either of its two marker views is shown.
            boolean ticked = row.findViewById(R.id.viewSelector).isShown() || row.findViewById(R.id.imgSelected).isShown();
            text.append(i == 0 ? " " : ",").append(((TextView) row.findViewById(R.id.tvChoice)).getText()).append(ticked ? "+" : "");
        }
        return text.toString();
    }

    private String nextQuestions(String requestId, String qid) {
        StringBuilder text = new StringBuilder();
        for (QuestionChoiceData choice : db.getQuestionValueData(requestId, qid)) {
            // Each choice becomes value>next question id, joined by spaces, as in "Yes>b No>h Not
            // sure>h".
            text.append(choice.getValue()).append(">").append(choice.getNextQuestion()).append(" ");
        }
        return text.toString().trim();
    }

    @Test
    public void letsDoItStoresTheQuestionnaireAndOpensTheQuestions() throws Exception {
        String requestId = uploadedRequest(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        download(requestId);
        Intent next = nextScreen();
        assertEquals(QuestionAskingActivity.class.getName() + requestId, next.getComponent().getClassName() + next.getStringExtra("requestId"));
        // There are three questions: a, b and h. Yes leads to b, while No and Not sure go straight
        // to h, as does every answer to b.
        assertEquals(3, db.getQuestionDataList(requestId).size());
        assertEquals("Yes>b No>h Not sure>h", nextQuestions(requestId, "a"));
        assertEquals("Size>h Colour>h Shape>h Itching>h", nextQuestions(requestId, "b"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void serverErrorShowsTheSnackbar() throws Exception {
        // This row uses a request id the server does not know, so the download gets an error
        // reply.
        db.insertImage("", "", Constant.PENDING_QUESTIONNAIRE, "", "unknown", "2026-01-01 10:00:00");
        DownloadQuestionActivity activity = download("unknown");
        assertTrue(TestSupport.waitFor(() -> activity.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null));
        TextView snackbar = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertTrue(snackbar.getText().toString().contains("unknown requestId"));
        // Under xxhdpi, the snackbar text size must equal the app's textsize dimension in pixels,
        // within half a pixel.
        assertEquals(app.getResources().getDimension(R.dimen.textsize), snackbar.getTextSize(), 0.5f);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void answersBranchResumeAndSendForResults() throws Exception {
        String requestId = uploadedRequest(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        download(requestId);
        Intent intent = nextScreen();
        Activity activity = questions(intent);
        assertEquals("Has the spot changed in the last months? Yes,No,Not sure", screen(activity));
        next(activity);
        // Next with nothing picked stays on the question and shows a toast.
        assertEquals(app.getString(R.string.select_answer), ShadowToast.getTextOfLatestToast());
        pick(activity, 0);
        next(activity);
        assertEquals("What changed? Size,Colour,Shape,Itching", screen(activity));
        next(activity);
        assertEquals(app.getString(R.string.select_at_list_one_option), ShadowToast.getTextOfLatestToast());
        pick(activity, 0);
        pick(activity, 1);
        // Picks toggle on this question: Size on, Colour on, Size off, leaving only Colour ticked.
        pick(activity, 0);
        assertEquals("What changed? Size,Colour+,Shape,Itching", screen(activity));
        next(activity);
        assertEquals("Where is the spot? Face,Arm,Leg,Back", screen(activity));

        // A new screen from the same intent resumes at question b with Colour still ticked, not at
        // the unanswered location question. So the answers live in storage, not in the screen.
        activity = questions(intent);
        assertEquals("What changed? Size,Colour+,Shape,Itching", screen(activity));
        next(activity);
        pick(activity, 1);
        next(activity);
        Intent results = nextScreen();
        assertEquals(ResultListActivity.class.getName() + requestId, results.getComponent().getClassName() + results.getStringExtra("requestId"));
        JSONObject sent = new JSONObject(server.answers.get(requestId));
        // The answer upload sends back the timestamp the server gave at image upload.
        assertEquals(db.getDataByRequestId(requestId).getServerDate(), sent.getString("timestamp"));
        // Answers are sent in the order asked, with each question's values in an array.
        assertEquals("[{\"qid\":\"a\",\"values\":[\"Yes\"]},{\"qid\":\"b\",\"values\":[\"Colour\"]},{\"qid\":\"h\",\"values\":[\"Arm\"]}]",
                sent.getJSONArray("answers").toString());
        List<ResultDataModel> stored = db.getResultData(requestId);
        // This request gets two results back, and the second holds the location that was answered.
        assertEquals("Needs attention", stored.get(0).getLabel());
        assertEquals("Benign", stored.get(1).getLabel());
        assertEquals("Arm", stored.get(1).getLocation());
        // The request's status has moved from pending questionnaire to completed.
        assertEquals(Constant.COMPLETED, db.getDataByRequestId(requestId).getStatus());
    }

    @Test
    public void noGoesStraightToLocationAndAnEmptyImageIsRejected() throws Exception {
        String requestId = uploadedRequest(null);
        download(requestId);
        Activity activity = questions(nextScreen());
        // Row 1 is No, which jumps to location question h; row 2 there is Leg.
        pick(activity, 1);
        next(activity);
        assertEquals("Where is the spot? Face,Arm,Leg,Back", screen(activity));
        pick(activity, 2);
        next(activity);
        assertEquals(ResultListActivity.class.getName(), nextScreen().getComponent().getClassName());
        // Only a and h were answered, so two answered rows are stored.
        assertEquals(2, db.getQuestionAnsweredDataList(requestId).size());
        assertEquals("[{\"qid\":\"a\",\"values\":[\"No\"]},{\"qid\":\"h\",\"values\":[\"Leg\"]}]",
                new JSONObject(server.answers.get(requestId)).getJSONArray("answers").toString());
        ResultDataModel result = db.getResultData(requestId).get(0);
        // The empty image draws a single Rejected result, which still holds the location, and the
        // request's status becomes REJECTED.
        assertEquals("Rejected Leg", result.getLabel() + " " + result.getLocation());
        assertEquals(Constant.REJECTED, db.getDataByRequestId(requestId).getStatus());
    }

    private void result(String requestId, String label, double prob) {
        ResultDataModel model = new ResultDataModel();
        model.setRequestId(requestId);
        model.setLabel(label);
        // The two-line description lets the detail check confirm that line breaks reach that
        // screen.
        model.setDescritpion(label + " text\nsecond line");
        model.setProb(prob);
        db.insertResult(model);
    }

    private ResultListActivity results(String requestId) {
        Intent intent = new Intent(app, ResultListActivity.class).putExtra("requestId", requestId);
        return Robolectric.buildActivity(ResultListActivity.class, intent).setup().get();
    }

    private <T extends Activity> T open(Class<T> screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The popped intent is the one the previous screen built, so its extras reach the new
        // activity.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void resultsShowLabelsByProbabilityMessageAndDescriptions() {
        // Results are inserted out of order: probabilities 0.3, 0.7 and 0.5 must list as 0.7, 0.5,
        // 0.3.
        result("r1", "Benign", 0.3);
        result("r1", "Needs attention", 0.7);
        result("r1", "Other", 0.5);
        CommonFunction.storeDateandtime(app, "05 March 2024 10:15");
        ResultListActivity activity = results("r1");
        ListView list = activity.findViewById(R.id.listView);
        // Idling lets the list lay out its rows before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();
        String[] byProbability = {"Needs attention", "Other", "Benign"};
        for (int i = 0; i < 3; i++) {
            assertEquals(byProbability[i], ((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        assertTrue(activity.findViewById(R.id.tvFeedBack).isEnabled());

        TextView message = activity.findViewById(R.id.tvResultMessage);
        // The result message ends with the same accepted-policies sentence the welcome-back screen
        // shows, built from the stored date.
        assertTrue(message.getText().toString().endsWith("You accepted our Terms of Use and Privacy Policy on 05 March 2024."));
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(message);
            String word = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            Intent policy = shadowOf(app).getNextStartedActivity();
            assertEquals(HomePolicyActivitySwappable.class.getName(), policy.getComponent().getClassName());
            // Span order is not relied on: each link's own text decides the expected jump, 1 for
            // Terms of Use and 2 otherwise.
            assertEquals(word.equals("Terms of Use") ? 1 : 2, policy.getIntExtra("jump", -1));
        }

        // Row 1 is Other, the middle probability.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ResultDetailActivity detail = open(ResultDetailActivity.class);
        assertEquals("Other", ((TextView) detail.findViewById(R.id.tvLabel)).getText().toString());
        assertEquals("Other text\nsecond line", ((TextView) detail.findViewById(R.id.tvDescription)).getText().toString());
    }

    @Test
    public void feedbackChecksSendsThanksSharesRatesAndCloses() throws Exception {
        String requestId = uploadedRequest(null);
        result(requestId, "Benign", 0.8);
        result(requestId, "Needs attention", 0.2);
        results(requestId).findViewById(R.id.tvFeedBack).performClick();
        FeedBackActivity feedback = open(FeedBackActivity.class);
        EditText other = feedback.findViewById(R.id.edtOtherFeedback);
        EditText seen = feedback.findViewById(R.id.edtSeenByFarmer);
        EditText email = feedback.findViewById(R.id.edtEmail);

        feedback.findViewById(R.id.tvSubmit).performClick();
        // Validation stops at the first problem, so the empty other-feedback field is flagged
        // before anything else.
        assertEquals(app.getString(R.string.required), other.getError().toString());
        other.setText("Easy to use");
        // Tapping this toggle makes the seen-by field required, as the next submit shows.
        feedback.findViewById(R.id.imgFeedBackSeenBtn).performClick();
        feedback.findViewById(R.id.tvSubmit).performClick();
        assertEquals(app.getString(R.string.required), seen.getError().toString());
        seen.setText("A mole");
        feedback.findViewById(R.id.imgFeedBackEmailBtn).performClick();
        email.setText("me@example");
        feedback.findViewById(R.id.tvSubmit).performClick();
        assertEquals(app.getString(R.string.valid_email), email.getError().toString());
        // A refused address starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        email.setText("me@example.com");
        feedback.findViewById(R.id.tvSubmit).performClick();

        // The thanks screen opens asynchronously after submit, so the test polls for it.
        assertTrue(TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        FeedbackDetailActivity thanks = open(FeedbackDetailActivity.class);
        String sent = new JSONObject(server.feedback.get(requestId)).getJSONArray("feedback").toString();
        assertTrue(sent.contains("\"answer\":\"A mole\"") && sent.contains("\"answer\":\"Easy to use\"") && sent.contains("\"answer\":\"me@example.com\""));
        // The result at index 1 is now marked as having feedback.
        assertEquals(1, db.getResultData(requestId).get(1).getFeedbackStatus());

        thanks.findViewById(R.id.tvShareFb).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.fb_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        thanks.findViewById(R.id.tvRateUs).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rate_us_dialog_message), ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        // Even the close button of the rate dialog starts the market URI for this package.
        dialog.findViewById(R.id.tvClose).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        thanks.findViewById(R.id.imgClose).performClick();
        // Closing the thanks screen returns to the results list, where feedback is now disabled
        // for this request.
        assertFalse(open(ResultListActivity.class).findViewById(R.id.tvFeedBack).isEnabled());
    }
}
