/*
 * Robolectric tests for the extras screen of an answer: text, recorded voice, gallery and camera
 * pictures, removal, the three-picture limit and the read-only view of a finished exam. Each test
 * resets the StubServer, signs in and opens the answering screen. Helpers then drive
 * AnswerAddActivity by clicking its buttons, serving a fake MediaStore, writing the files the
 * recorder and camera would leave, and delivering activity results by hand. submit leaves the
 * extras and waits until the server holds the answer, and the test then checks its extra fields.
 */
package com.wx.elekta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wx.elekta.activity.AnswerActivity;
import com.wx.elekta.activity.AnswerAddActivity;
import com.wx.elekta.activity.photos.SelectPhotosActivity;
import com.wx.elekta.utils.local.SoundMeter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.backend.StubServer;

/** The extra explanation of an answer (text, voice, gallery and camera pictures) and its read-only view. */
public class AnswerExtrasTest extends AppTestBase {

    /** The device's gallery: MediaStore images backed by files, and the scan the camera intent asks of it. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared across tests and refilled by firstQuestionAnswered; a row's id is its 1-based
         * position in this list.
         */
        static final List<File> IMAGES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Rows carry only _ID and DATA, the file path; the collection URI returns every image,
            // and an item URI returns the one whose id equals its last path segment.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = 0; i < IMAGES.size(); i++) {
                // Example: for a URI ending in 3, only the third file, id 3, is returned.
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || uri.getLastPathSegment().equals("" + (i + 1))) {
                    cursor.addRow(new Object[]{i + 1, IMAGES.get(i).getAbsolutePath()});
                }
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle(); // scan_file: the file stays where the camera writes it
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports JPEG, whatever it points to.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts return null, and deletes and updates report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Creates parent folders and writes UTF-8 text, turning an IOException into a test failure;
     * the file is returned so callers can keep using it.
     */
    private static File write(File file, String content) {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Fresh seed, patient 1 signed in, a gallery of four photos, exam 3001 open on its first question with B chosen. */
    private static AnswerActivity firstQuestionAnswered() {
        // Resetting first gives each test a fresh seed, so answers from earlier tests do not carry
        // over.
        StubServer.reset();
        AppDriver.signIn(AppDriver.MOBILE, AppDriver.MR_NO);
        Gallery.IMAGES.clear();
        for (int i = 1; i <= 4; i++) {
            // Writes four small files, p1 to p4, under the app files folder; the gallery serves
            // them in that order with ids 1 to 4.
            Gallery.IMAGES.add(write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/p" + i + ".jpg"), "photo " + i));
        }
        // Registering under MediaStore.AUTHORITY sends the app's MediaStore queries to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        AnswerActivity answering = open(new Intent().putExtra("userExamId", "3001"), "5");
        ViewPager pager = answering.findViewById(R.id.doctoranswer_viewpager);
        AdapterView<?> choices = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.selection_wordfg_lv);
        // submit later waits for this choice, B, to reach the server.
        shadowOf(choices).performItemClick(1);
        return answering;
    }

    private static AnswerActivity open(Intent intent, String total) {
        AnswerActivity answering = AppDriver.open(intent.setClass(RuntimeEnvironment.getApplication(), AnswerActivity.class));
        TextView count = answering.findViewById(R.id.doctoranswer_counttv);
        // The looper runs until the counter shows the expected total; pass(600) then lets delayed
        // UI work finish.
        AppDriver.waitFor(() -> total.equals(count.getText().toString()));
        AppDriver.pass(600);
        return answering;
    }

    private static AnswerAddActivity extras(AnswerActivity answering) {
        // Robolectric only records started activities, so the recorded intent is built and shown
        // by hand.
        answering.findViewById(R.id.doctoranswer_addtv).performClick();
        return AppDriver.open(AppDriver.nextStarted());
    }

    private static void text(AnswerAddActivity add, String text) {
        // A full down and up Enter pair is dispatched after the text is set.
        add.findViewById(R.id.addanswer_vocie).performClick(); // to the keyboard
        EditText box = add.findViewById(R.id.addanswer_edt);
        box.setText(text);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        add.findViewById(R.id.addanswer_vocie).performClick(); // back to the voice button
    }

    /** Holds the voice button for 1.2 s; the device's recorder leaves a 3 s recording. */
    private static File record(AnswerAddActivity add, String questionId) {
        // The file the screen records to is written first, named by question id plus .mp3, and
        // registered with ShadowMediaPlayer as 3000 ms long so the list shows 3'.
        File voice = write(new File(new SoundMeter().getmFilPAth(), questionId + ".mp3"), "voice");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        View button = add.findViewById(R.id.addanswer_btn);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        long release = System.currentTimeMillis() + 1200; // the screen times the press by the wall clock
        AppDriver.waitFor(() -> System.currentTimeMillis() >= release);
        // The looper clock is advanced by the same 1.2 s, so delays posted during the press line
        // up with the wall-clock wait.
        AppDriver.pass(1200);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 5, 5, 0));
        // 600 ms covers the screen's stop 500 ms after release, as noted in the
        // leave-while-recording test.
        AppDriver.pass(600);
        return voice;
    }

    /** Picks gallery photos (by grid position) in SelectPhotosActivity and returns to the screen. */
    private static SelectPhotosActivity gallery(AnswerAddActivity add, int... photos) {
        add.findViewById(R.id.addanswer_photo).performClick();
        Intent pick = AppDriver.nextStarted();
        SelectPhotosActivity select = AppDriver.open(pick);
        AdapterView<?> grid = select.findViewById(R.id.select_photos_gv);
        for (int p : photos) {
            // Each grid position is tapped once; the picker may refuse taps past its limit, which
            // picturesStopAtThree relies on.
            shadowOf(grid).performItemClick(p);
        }
        select.findViewById(R.id.select_photos_ok).performClick();
        assertTrue(select.isFinishing());
        // The result is delivered by hand with null data, so the result intent itself carries no
        // picks.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, null);
        AppDriver.pass(100);
        return select;
    }

    /** The camera app writes the photo where the screen asked and returns. */
    private static void camera(AnswerAddActivity add) {
        add.findViewById(R.id.addanswer_camera).performClick();
        Intent capture = AppDriver.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The screen names the output file in EXTRA_OUTPUT; writing that file does the camera
        // app's part.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(output.getPath()), "camera photo");
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);
        AppDriver.pass(100);
    }

    private static ListView entries(AnswerAddActivity add) {
        return add.findViewById(R.id.addanswer_lv);
    }

    /** The shown entry of the list holding the text. */
    private static View entry(AnswerAddActivity add, String text) {
        ListView list = entries(add);
        // Only laid-out children are searched, so the entry must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + AppDriver.texts(list));
    }

    /** The shown picture entry, or null. */
    private static View pictureEntry(AnswerAddActivity add) {
        ListView list = entries(add);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row counts as the picture entry when it contains the first picture slot.
            if (list.getChildAt(i).findViewById(R.id.addanswer_rl_one) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Number of pictures the picture entry shows. */
    private static int pictures(AnswerAddActivity add) {
        View row = pictureEntry(add);
        int shown = 0;
        for (int slot : new int[]{R.id.addanswer_rl_one, R.id.addanswer_rl_two, R.id.addanswer_rl_three}) {
            // A missing row, and slots that are present but hidden, count as zero.
            shown += row != null && row.findViewById(slot).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    /** Leaves the extras, submits the answer by the button and returns what the server then holds for question 1. */
    private static JsonObject submit(AnswerAddActivity add, AnswerActivity answering) {
        add.findViewById(R.id.back_img).performClick();
        assertTrue(add.isFinishing());
        answering.findViewById(R.id.doctoranswer_submittv).performClick();
        // The one-element array lets the lambda keep the last fetched question for return.
        JsonObject[] question = new JsonObject[1];
        // The wait ends when the server's first question carries answer B, so the extras are read
        // from that same state.
        AppDriver.waitFor(() -> "B".equals((question[0] = QuestionnaireTest.serverQuestions("3001").get(0).getAsJsonObject())
                .get("userQuestionAnswer").getAsString()));
        return question[0];
    }

    @Test
    public void textVoiceAndPicturesTravelWithTheAnswer() {
        AnswerActivity answering = firstQuestionAnswered();
        AnswerAddActivity add = extras(answering);
        text(add, "夜里咳嗽加重");
        AppDriver.pass(0); // the list lays out on the next frame
        assertTrue(AppDriver.texts(entries(add)).contains("夜里咳嗽加重"));
        File voice = record(add, "300101");
        // The gallery photo at grid position 1 plus one camera photo give the two pictures checked
        // below.
        gallery(add, 1);
        camera(add);
        AppDriver.pass(100);
        String shown = AppDriver.texts(entries(add));
        assertTrue(shown, shown.contains("夜里咳嗽加重") && shown.contains("3'"));
        assertEquals(2, pictures(add));

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer shadow is collected as it is created, so the first one is the player
        // the voice play button opened.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        entry(add, "3'").findViewById(R.id.addanswer_vocie_start).performClick();
        assertEquals(DataSource.toDataSource(voice.getAbsolutePath()), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        JsonObject question = submit(add, answering);
        assertEquals("夜里咳嗽加重", question.get("userQuestionAdditionalText").getAsString());
        // Only the suffix of the returned URL is checked.
        assertTrue(question.get("userQuestionAdditionalVoiceUrl").getAsString().endsWith(".mp3"));
        assertEquals(2, question.getAsJsonArray("questionAdditionaPics").size());
    }

    @Test
    public void picturesStopAtThree() {
        AnswerAddActivity add = extras(firstQuestionAnswered());
        gallery(add, 0, 2);
        SelectPhotosActivity select = gallery(add, 1, 3); // one more is allowed: the second tap is refused
        // The picker's counter reads 1/1: one picked out of one allowed.
        assertTrue(AppDriver.texts(select.getWindow().getDecorView()).contains("1/1"));
        assertEquals(3, pictures(add));

        // With three pictures, both add buttons refuse: the gallery button shows a toast and the
        // camera starts nothing.
        add.findViewById(R.id.addanswer_photo).performClick();
        assertEquals("最多只能添加3张图片", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.addanswer_camera).performClick();
        assertNull(AppDriver.nextStarted());
    }

    @Test
    public void removedExtrasAreNotSent() {
        AnswerActivity answering = firstQuestionAnswered();
        AnswerAddActivity add = extras(answering);
        text(add, "夜里咳嗽加重");
        record(add, "300101");
        gallery(add, 0, 1);
        AppDriver.pass(100);
        // Each removal is followed by a looper pass so the list rebuilds before the next entry is
        // looked up.
        entry(add, "夜里咳嗽加重").findViewById(R.id.addanswer_word_removeimg).performClick();
        AppDriver.pass(100);
        entry(add, "3'").findViewById(R.id.addanswer_voice_removeimg).performClick();
        AppDriver.pass(100);
        // Removing the second of two pictures leaves one picture in the only list entry left.
        pictureEntry(add).findViewById(R.id.addanswer_img_remove_two).performClick();
        AppDriver.pass(100);
        assertEquals(1, entries(add).getAdapter().getCount());
        assertEquals(1, pictures(add));

        JsonObject question = submit(add, answering);
        // The removed text and voice must be absent from the server's question, not sent empty.
        assertFalse(question.has("userQuestionAdditionalText"));
        assertFalse(question.has("userQuestionAdditionalVoiceUrl"));
        assertEquals(1, question.getAsJsonArray("questionAdditionaPics").size());
    }

    @Test
    public void doneExamShowsTheServersExtras() {
        StubServer.reset();
        AppDriver.signIn(AppDriver.MOBILE, AppDriver.MR_NO);
        // Exam 3003 with status 1 opens as finished, and its counter shows 4 questions.
        AnswerActivity done = open(new Intent().putExtra("userExamId", "3003").putExtra("userExamStatus", "1"), "4");
        for (int i = 0; i < 3; i++) {
            done.findViewById(R.id.doctoranswer_submittv).performClick(); // pages on to question 4
        }
        AnswerAddActivity add = extras(done);
        AppDriver.pass(100);
        View text = entry(add, "晚上偶尔咳嗽。");
        // Extras that come from the server show no remove buttons.
        assertEquals(View.GONE, text.findViewById(R.id.addanswer_word_removeimg).getVisibility());
        assertEquals(1, pictures(add));
        // Both add buttons are tried on the finished exam, and neither starts a screen.
        add.findViewById(R.id.addanswer_photo).performClick();
        add.findViewById(R.id.addanswer_camera).performClick();
        assertNull(AppDriver.nextStarted());
    }

    @Test
    public void keyboardDoneAndLeavingWhileRecordingAreSafe() {
        firstQuestionAnswered().findViewById(R.id.doctoranswer_addtv).performClick();
        // Built with a controller rather than AppDriver.open, so the test can drive the lifecycle
        // down to destroy.
        ActivityController<AnswerAddActivity> screen = Robolectric.buildActivity(AnswerAddActivity.class, AppDriver.nextStarted()).setup();
        AnswerAddActivity add = screen.get();
        add.findViewById(R.id.addanswer_vocie).performClick();
        EditText box = add.findViewById(R.id.addanswer_edt);
        box.setText("夜里咳嗽");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE); // the soft keyboard's action has no key event
        add.findViewById(R.id.addanswer_vocie).performClick();
        View button = add.findViewById(R.id.addanswer_btn);
        long t = SystemClock.uptimeMillis();
        // Holds for 0.6 s, then the screen is destroyed within the 500 ms before it stops
        // recording; the test passes if nothing throws.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        long release = System.currentTimeMillis() + 600;
        AppDriver.waitFor(() -> System.currentTimeMillis() >= release);
        AppDriver.pass(600);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 5, 5, 0));
        screen.pause().stop().destroy(); // before the recording is stopped, 500 ms after release
        AppDriver.pass(600);
    }

    @Test
    public void doneAnswerWithUnreachableVoiceOpens() {
        // Opened directly with the extras a finished exam would pass, including a voice URL and
        // time.
        AnswerAddActivity add = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), AnswerAddActivity.class)
                .putExtra("questionId", "300304").putExtra("examId", "3003").putExtra("userExamStatus", "1")
                .putExtra("userQuestionAdditionalVoiceUrl", "upload/gone.mp3")
                .putExtra("userQuestionAdditionalVoiceTime", "2026-01-05 10:00:00"));
        AppDriver.pass(100);
        // The screen must still open and list a voice entry showing 1'.
        assertTrue(AppDriver.texts(entries(add)).contains("1'"));
    }
}
