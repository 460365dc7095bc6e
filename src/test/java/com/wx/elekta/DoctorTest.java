package com.wx.elekta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.elekta.activity.DoctorDescriptionActivity;
import com.wx.elekta.fragment.DoctorFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.lang.reflect.Field;

import stub.backend.StubServer;

/** J15: the doctor screen from the doctor tab, and the like that counts once a day. */
public class DoctorTest extends AppTestBase {

    @Before
    public void freshStart() {
        StubServer.reset(); // likes live in the stand-in
    }

    /** Signs in, opens the doctor tab and taps the doctor's picture; returns the intent it starts. */
    private static Intent tapDoctorPicture() {
        MainActivity main = AppDriver.open(AppDriver.signIn(AppDriver.MOBILE, AppDriver.MR_NO));
        main.findViewById(R.id.main_doctor_tv).performClick();
        AppDriver.pass(100);
        AppDriver.fragment(main, DoctorFragment.class).getView().findViewById(R.id.datefg_docotorimg).performClick();
        Intent next = AppDriver.nextStarted();
        assertEquals(DoctorDescriptionActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the doctor screen and waits for the doctor and the answer to "liked today?". */
    private static DoctorDescriptionActivity open(Intent intent) {
        DoctorDescriptionActivity doctor = AppDriver.open(intent);
        AppDriver.waitFor(() -> likedTodayReply(doctor) != null);
        return doctor;
    }

    private static Object likedTodayReply(DoctorDescriptionActivity doctor) {
        try {
            Field f = DoctorDescriptionActivity.class.getDeclaredField("mIsGoodBean");
            f.setAccessible(true);
            return f.get(doctor);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int likeIcon(DoctorDescriptionActivity doctor) {
        return shadowOf(doctor.findViewById(R.id.dianzuan_img).getBackground()).getCreatedFromResId();
    }

    private static String tapLike(DoctorDescriptionActivity doctor) {
        ShadowToast.reset();
        doctor.findViewById(R.id.dianzuan_img).performClick();
        AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void doctorScreenShowsDoctorAndTakesTodaysLike() {
        DoctorDescriptionActivity doctor = open(tapDoctorPicture());
        assertEquals("王建国", ((TextView) doctor.findViewById(R.id.doctor_description_name)).getText().toString());
        assertEquals("放疗科主任医师，从事肿瘤放射治疗二十余年。",
                ((TextView) doctor.findViewById(R.id.doctor_description)).getText().toString());
        WebView web = doctor.findViewById(R.id.webview);
        assertEquals("<h3>王建国 主任医师</h3><p>擅长胸部及头颈部肿瘤的精确放射治疗，主持多项放疗质量控制课题。</p><p>门诊时间：周一、周三上午。</p>",
                shadowOf(web).getLastLoadDataWithBaseURL().data);
        ImageView photo = doctor.findViewById(R.id.doctor_description_photoimg);
        AppDriver.waitFor(() -> photo.getDrawable() != null);
        assertEquals(View.GONE, doctor.findViewById(R.id.progress_ll).getVisibility());

        assertEquals(R.mipmap.dianzan_white2x, likeIcon(doctor));
        assertEquals(doctor.getString(R.string.ek_doctortodo_like), tapLike(doctor));
        assertEquals(R.mipmap.dianzan02_white2x, likeIcon(doctor));
        // a second tap is answered on the spot
        assertEquals("今天已经点过赞了", tapLike(doctor));
        assertEquals(R.mipmap.dianzan02_white2x, likeIcon(doctor));
    }

    @Test
    public void secondLikeOnTheSameDayIsRefused() {
        Intent intent = tapDoctorPicture();
        DoctorDescriptionActivity first = open(intent), second = open(intent);
        assertEquals(R.mipmap.dianzan_white2x, likeIcon(second));
        tapLike(first);
        assertEquals(R.mipmap.dianzan02_white2x, likeIcon(first));
        // the second screen still thinks no like was given today: the server refuses it with its text
        assertEquals("今天已经点过赞了", tapLike(second));
        assertEquals(R.mipmap.dianzan_white2x, likeIcon(second));
        // a screen opened later shows today's like as given
        assertEquals(R.mipmap.dianzan02_white2x, likeIcon(open(intent)));
    }
}
