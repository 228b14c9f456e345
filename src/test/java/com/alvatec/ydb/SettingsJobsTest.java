/*
 * Walks the app from sign-in to the "me" tab and checks what each of its screens does, not only
 * what it shows. meTab brings up the main screen with the tab visible. open clicks one item and
 * hands back the activity that the click started. The push test reads the results that the app
 * broadcasts, the feedback test reads what the server recorded, the contact test reads the intents
 * the screen started and its toasts, and the profile test feeds camera and album results back and
 * measures the avatar bitmap. The sign-in database is shared by every test in the class, so
 * whichever test runs first pays for the login.
 */
package com.alvatec.ydb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatec.ydb.db.LoginDao;
import com.alvatec.ydb.ui.activity.AboutActivity;
import com.alvatec.ydb.ui.activity.ContactUsActivity;
import com.alvatec.ydb.ui.activity.FeedBackActivity;
import com.alvatec.ydb.ui.activity.MainActivity;
import com.alvatec.ydb.ui.activity.MessageSetActivity;
import com.alvatec.ydb.ui.activity.ProfileActivity;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs behind the "me" tab: message settings, feedback, about, contact us, company profile. */
public class SettingsJobsTest extends AppTestBase {

    /**
     * From the app's start to the main screen's "me" tab. The database lasts the whole class: after
     * one test has signed in, the start signs in by the stored token.
     */
    private static MainActivity meTab() {
        // A full sign-in happens only when no user is stored as signed in; otherwise the main
        // screen is launched directly, and the cast is needed because launch is not typed to
        // MainActivity.
        MainActivity main = LoginDao.getInstance().getLoginUser() == null
                ? signIn("demo", "123456") : (MainActivity) launch(MainActivity.class);
        // The tab's content may not exist right after the click, so the wait checks for null
        // before isShown; without it the first findViewById could throw.
        main.findViewById(R.id.profile_tab).performClick();
        await(() -> main.findViewById(R.id.about_item) != null && main.findViewById(R.id.about_item).isShown());
        return main;
    }

    /** Clicks the view with the given id on the "me" tab and returns the screen it opens. */
    private static <T extends Activity> T open(MainActivity main, int id, Class<T> type) {
        main.findViewById(id).performClick();
        // next is relied on to return the activity that this click started, as the requested type,
        // so callers can keep calling open on the same main screen.
        return next(main, type);
    }

    /** The push result the stand-in last reported to the app's receiver: the accept-time window. */
    private static List<String> lastAcceptTime() {
        MiPushCommandMessage last = null;
        // Robolectric keeps every broadcast the application sent during the test, including those
        // from earlier steps, so the loop keeps the last successful match rather than the first.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            MiPushCommandMessage m = (MiPushCommandMessage) i.getSerializableExtra("mipush_command_message");
            // A result code of 0 is taken as success; failed accept-time results and other push
            // commands are skipped.
            if (m != null && "accept-time".equals(m.getCommand()) && m.getResultCode() == 0) {
                last = m;
            }
        }
        return last.getCommandArguments();
    }

    private static int iconOf(ImageView view) {
        // Robolectric records the resource id a drawable was built from, which lets the icon be
        // compared with R.mipmap constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The side of the square bitmap the view shows, or -1. */
    private static int sideOf(ImageView view) {
        Drawable d = view.getDrawable();
        // Any drawable that is not a bitmap, such as a placeholder, yields -1, so the awaits below
        // keep waiting until the real image arrives.
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        // A 40 x 24 photo that is cut to a circle becomes a 24 x 24 bitmap and gives 24; a bitmap
        // that is still 40 x 24 gives -1.
        return b != null && b.getWidth() == b.getHeight() ? b.getWidth() : -1;
    }

    @Test
    public void pushSwitchFlipsItsIconIsSavedAndPausesOrResumesPush() {
        MainActivity main = meTab();
        MessageSetActivity set = open(main, R.id.message_set_item, MessageSetActivity.class);
        ImageView icon = set.findViewById(R.id.iv_push_switch_icon);
        // Push starts switched on, so a fresh install shows the open icon.
        assertEquals(R.mipmap.phone_push_open, iconOf(icon));

        set.findViewById(R.id.push_switch).performClick();
        assertEquals(R.mipmap.phone_push_close, iconOf(icon));
        // Switching off sets an accept window from 00:00 to 00:00, which has zero length, so no
        // push arrives.
        assertEquals(List.of("00:00", "00:00"), lastAcceptTime());

        // Opened again, the screen shows the saved state; switching on resumes push.
        set = open(main, R.id.message_set_item, MessageSetActivity.class);
        icon = set.findViewById(R.id.iv_push_switch_icon);
        assertEquals(R.mipmap.phone_push_close, iconOf(icon));
        set.findViewById(R.id.push_switch).performClick();
        assertEquals(R.mipmap.phone_push_open, iconOf(icon));
        // Switching on widens the window to 00:00 through 23:59, the whole day.
        assertEquals(List.of("00:00", "23:59"), lastAcceptTime());
    }

    @Test
    public void feedbackNeedsOpinionAndMobileNumberThenIsStoredAndCloses() {
        FeedBackActivity feedback = open(meTab(), R.id.feedback_item, FeedBackActivity.class);
        EditText opinion = feedback.findViewById(R.id.content_input);
        EditText contact = feedback.findViewById(R.id.contact_input);
        View submit = feedback.findViewById(R.id.submit);

        // Each row holds an opinion, a contact and the toast expected. Whitespace alone counts as
        // empty, and a landline-style number is refused because only mobile numbers pass.
        String[][] refused = {
                {"  ", "13800138000", "请输入您的意见"},
                {"图表加载慢", " ", "请留下您的联系方式"},
                {"图表加载慢", "0731-8888888", "请输入正确的手机号码"}};
        for (String[] c : refused) {
            opinion.setText(c[0]);
            contact.setText(c[1]);
            submit.performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // A refused submit leaves the screen open, so the next row reuses the same fields.
            assertFalse(feedback.isFinishing());
        }

        // The opinion from the last refused row stays in place, so only the contact has to change
        // for a valid submit.
        contact.setText("13800138000");
        submit.performClick();
        // Submitting goes over the network, so the screen finishes only after the server answers.
        await(feedback::isFinishing);
        assertEquals("提交成功，非常感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // Exactly one record proves that none of the refused attempts reached the server.
        assertEquals(1, server.getFeedback().size());
        // The login name comes from the signed-in user, not from any field on the screen.
        assertEquals("demo", server.getFeedback().get(0).get("loginName"));
        assertEquals("图表加载慢", server.getFeedback().get(0).get("opinion"));
        assertEquals("13800138000", server.getFeedback().get(0).get("contactWay"));
    }

    @Test
    public void aboutShowsTheVersionAndContactUsShowsTheCompanyAndDialsAndMails() {
        AboutActivity about = open(meTab(), R.id.about_item, AboutActivity.class);
        assertEquals("当前版本号V1.0", ((TextView) about.findViewById(R.id.version_info)).getText().toString());

        about.findViewById(R.id.contact_layout).performClick();
        ContactUsActivity contact = next(about, ContactUsActivity.class);
        MapView mapView = contact.findViewById(R.id.mapview);
        TencentMap map = mapView.getMap();
        // Exactly one marker is expected, placed at the map's center with a delta of 0, titled
        // with the company name and with its info window already open.
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(map.getMapCenter().getLatitude(), marker.getPosition().getLatitude(), 0);
        assertEquals(map.getMapCenter().getLongitude(), marker.getPosition().getLongitude(), 0);
        assertEquals(contact.getString(R.string.company_name), marker.getTitle());
        assertTrue(marker.isInfoWindowShown());

        // The three contact rows are found by position: they are the siblings that directly follow
        // the map in its parent, in the order customer phone, partner phone, email. Reordering the
        // layout breaks this test.
        ViewGroup rows = (ViewGroup) mapView.getParent();
        int at = rows.indexOfChild(mapView);
        String[][] expected = {
                {Intent.ACTION_DIAL, "tel:" + contact.getString(R.string.customer_phone)},
                {Intent.ACTION_DIAL, "tel:" + contact.getString(R.string.cooperate_phone)},
                {Intent.ACTION_SENDTO, "mailto:" + contact.getString(R.string.email_address)}};
        for (int i = 0; i < expected.length; i++) {
            rows.getChildAt(at + 1 + i).performClick();
            // getNextStartedActivity removes the intent from Robolectric's queue, so each pass
            // sees the intent from its own click.
            Intent started = shadowOf(contact).getNextStartedActivity();
            assertEquals(expected[i][0], started.getAction());
            assertEquals(expected[i][1], started.getDataString());
        }

        // a phone with no dialer and no email app: each row says so and the screen stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int i = 0; i < expected.length; i++) {
            // Clearing the toasts first makes each row prove its own toast; otherwise the previous
            // row's toast would satisfy the check.
            ShadowToast.reset();
            rows.getChildAt(at + 1 + i).performClick();
            assertEquals("没有可以打开的应用", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(contact.isFinishing());
    }

    @Test
    public void companyLogoOpensTheProfileWhichAsksPermissionsAndChangesTheAvatar() throws Exception {
        // Granting only the camera leaves storage as the single permission the profile should
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ProfileActivity profile = open(meTab(), R.id.company_logo_img, ProfileActivity.class);
        assertEquals("示例能源科技有限公司",
                ((TextView) profile.findViewById(R.id.custom_profile_name)).getText().toString());
        ImageView avatar = profile.findViewById(R.id.avatar_image);
        // No logo in the data: the default one, cut to a circle (a square of its shorter side).
        Bitmap logo = BitmapFactory.decodeResource(profile.getResources(), R.mipmap.company_default_logo);
        // The avatar loads asynchronously; the circle crop turns the default logo into a square
        // whose side is the logo's shorter side.
        await(() -> sideOf(avatar) == Math.min(logo.getWidth(), logo.getHeight()));

        // Only the permission not yet granted is asked for; a refusal shows the reason.
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(asked.requestedPermissions));
        // Robolectric does not deliver a permission answer by itself, so the test calls the
        // callback directly with a refusal.
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要拍照权限", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.custom_profile_headshot_cell).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.take_photo).performClick();
        // Choosing an option closes the chooser dialog before the camera starts.
        assertFalse(dialog.isShowing());
        // getNextStartedActivityForResult also removes the intent from the queue, so the album
        // intent read later is a separate one.
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write to the same address the activity reads from later, so the
        // result carries no image of its own.
        assertEquals(profile.getCaptureUri(), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // the camera gets a content address of the app's (a file address is refused from Android 7)
        assertEquals("content", profile.getCaptureUri().getScheme());
        // each photo taken, written to that one address, shows: 40 x 24, then 16 x 30
        File photo = new File(Environment.getExternalStorageDirectory(), "cache_file.jpg");
        for (int[] size : new int[][]{{40, 24}, {16, 30}}) {
            // PNG bytes go into a file named .jpg, which the decoder accepts because it reads the
            // content, not the name. Each photo is written before the result is delivered, so the
            // activity reads the fresh file.
            ImageIO.write(new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB), "png", photo);
            // The null data intent matches a real camera result when an output address was given;
            // the avatar can only come from the file.
            shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
            // The second size, 16 x 30, gives 16, which shows the avatar is read again for each
            // result and not kept from the first, where 40 x 24 gave 24.
            await(() -> sideOf(avatar) == Math.min(size[0], size[1]));
        }

        profile.findViewById(R.id.custom_profile_headshot_cell).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
        Intent album = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The album intent picks from the shared external image collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.getData());

        // The album hands back a 30 x 20 picture: the avatar shows it as a 20 x 20 circle.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://album.example/images/7");
        // Registering the stream makes the content resolver return the PNG bytes for the picked
        // address, since no real album holds it.
        shadowOf(profile.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(png.toByteArray()));
        // The picked address travels as the result intent's data, as an album result does.
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        // A 30 x 20 picture gives a square of side 20, the shorter side.
        await(() -> sideOf(avatar) == 20);
    }
}
