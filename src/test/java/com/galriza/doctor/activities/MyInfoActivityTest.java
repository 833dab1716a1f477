/*
 * Tests of the profile screen, reached from the fourth tab of the main screen after logging in.
 * Each edit screen is opened, filled and submitted; the test waits until it finishes, then checks
 * both the account record the backend store keeps for the phone and the texts of a freshly built
 * MyInfoActivity. Empty input, address picking through three area lists with geocoding driven by
 * the baidu.location property, tags, the avatar picked from a one-photo gallery and the bank card
 * are all covered.
 */
package com.galriza.doctor.activities;

import static com.galriza.doctor.AppTestSupport.backend;
import static com.galriza.doctor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.galriza.doctor.AppTestRunner;
import com.galriza.doctor.AppTestSupport;
import com.galriza.doctor.R;
import com.galriza.doctor.Screens;
import com.galriza.doctor.activities.module.register.TagActivity;
import com.galriza.doctor.activities.moreui.activity.BindCardActivity;
import com.galriza.doctor.activities.photo.PhotoChooseActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** My profile; each edit saves on the server and shows again. */
@RunWith(AppTestRunner.class)
public class MyInfoActivityTest {

    /**
     * Tab index 3 holds the my_info entry; waiting for the name and phone ensures the profile has
     * loaded from the server before any edit.
     */
    private static Activity myInfo() {
        Activity main = Screens.login("13800000001", "123456");
        Screens.tab(main, 3);
        main.findViewById(R.id.my_info).performClick();
        Activity info = Screens.next(main);
        Screens.awaitText(info, "[张明] [13800000001]");
        return info;
    }

    private static Activity open(Activity from, int entry) {
        from.findViewById(entry).performClick();
        return Screens.next(from);
    }

    /**
     * The position is passed as both position and row id.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * The account as the server stores it, by phone; this is what each save is checked against.
     */
    private static JsonObject account() {
        return backend().store.account("13800000001");
    }

    @Test
    public void editsSaveOnTheServerAndShowAgainAndAnEmptyOneIsTold() {
        Activity info = myInfo();
        Activity detail = open(info, R.id.detail_layout);
        detail.findViewById(R.id.btn_finish).performClick();
        // Submitting an empty introduction is stopped by a toast; the screen only finishes after a
        // later submit is answered.
        assertEquals("请输入您的简介信息!", ShadowToast.getTextOfLatestToast());
        Screens.fill(detail, R.id.ed_content, "从事全科医疗二十年");
        detail.findViewById(R.id.btn_finish).performClick();
        waitFor(detail::isFinishing);

        Activity goodAt = open(info, R.id.rl_good_at);
        Screens.fill(goodAt, R.id.et_good_at, "高血压、糖尿病");
        goodAt.findViewById(R.id.tv_right).performClick();
        waitFor(goodAt::isFinishing);

        // The title and unit screens are built directly rather than opened from the profile.
        Activity title = Robolectric.buildActivity(EditTitleActivity.class).setup().get();
        Screens.fill(title, R.id.ed_content, "主治医师");
        title.findViewById(R.id.btn_finish).performClick();
        waitFor(title::isFinishing);

        Activity unit = Robolectric.buildActivity(EditUnitActivity.class).setup().get();
        // The unit list loads from the server; the row at position 1 is the one the asserts below
        // expect to be saved.
        Screens.awaitText(unit, "[朝阳社区卫生服务中心]");
        click((ListView) unit.findViewById(R.id.list), 1);
        unit.findViewById(R.id.btn_finish).performClick();
        waitFor(unit::isFinishing);

        // A new profile screen loads again from the server, so its texts show what was saved.
        Activity shown = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        System.out.println("screen " + Screens.describe(shown));
        assertTrue(Screens.describe(shown).contains("[朝阳社区卫生服务中心]"));
        assertTrue(Screens.describe(shown).contains("[简介] [从事全科医疗二十年] [擅长] [高血压、糖尿病]"));
        assertEquals("从事全科医疗二十年", account().get("introduce").getAsString());
        assertEquals("高血压、糖尿病", account().get("speciality").getAsString());
        assertEquals("主治医师", account().get("title").getAsString());
        assertEquals("朝阳社区卫生服务中心", account().get("unit_name").getAsString());
    }

    @Test
    public void addressIsPickedFromTheAreaListGeocodedAndSaved() {
        Activity info = myInfo();
        Activity address = open(info, R.id.address_layout);
        // With nothing picked, finishing asks for the province first.
        address.findViewById(R.id.btn_finish).performClick();
        assertEquals("请选择所在省份", ShadowToast.getTextOfLatestToast());
        // Each pair is an entry's view id (as a string) and the row name to pick; each list screen
        // is scanned row by row until tv_name matches, clicked, and its result handed back to the
        // address screen.
        String[][] picks = {{"" + R.id.rl_sheng, "北京市"}, {"" + R.id.rl_shi, "市辖区"}, {"" + R.id.rl_qu, "东城区"}};
        for (String[] pick : picks) {
            Activity list = open(address, Integer.parseInt(pick[0]));
            ListView rows = (ListView) list.findViewById(R.id.listview);
            int position = 0;
            while (!pick[1].equals(((android.widget.TextView) rows.getChildAt(position).findViewById(R.id.tv_name)).getText().toString())) position++;
            click(rows, position);
            Screens.returnResult(list, address);
        }
        Screens.fill(address, R.id.ed_address, "东直门南大街5号");
        // Clearing baidu.location makes geocoding fail with a toast; the finally block restores it
        // even if the click throws, so the retry and later tests keep the place.
        String place = System.clearProperty("baidu.location");
        try {
            address.findViewById(R.id.btn_finish).performClick();
        } finally {
            System.setProperty("baidu.location", place);
        }
        assertEquals("无法定位该地址，请检查后重试", ShadowToast.getTextOfLatestToast());
        // With the place restored the save goes through: district 110101 and latitude 39.93, the
        // latitude AppTestRunner sets by default.
        address.findViewById(R.id.btn_finish).performClick();
        waitFor(address::isFinishing);
        assertEquals("110101", account().get("district").getAsString());
        assertEquals("39.93", account().get("latitude").getAsString());

        Activity shown = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // The looper is idled inside the condition because the address is shown only after
        // main-thread work.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return Screens.describe(shown).contains("[北京市市辖区东城区东直门南大街5号]");
        });
    }

    @Test
    public void tagsAvatarAndBankCardAreSaved() throws Exception {
        Activity info = myInfo();
        Activity tags = open(info, R.id.detail_layout_tag);
        assertTrue(tags instanceof TagActivity);
        Screens.awaitText(tags, "[医术精湛] [态度和蔼] [回复及时]");
        GridView grid = (GridView) tags.findViewById(R.id.gv_tag);
        // Tags at positions 0 and 2 are picked; the profile then shows them each followed by two
        // spaces, and the server holds exactly two.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        tags.findViewById(R.id.tv_right).performClick();
        waitFor(tags::isFinishing);
        Screens.returnResult(tags, info);
        assertTrue(Screens.describe(info).contains("[医术精湛  回复及时  ]"));
        assertEquals(2, account().getAsJsonArray("impression_tag").size());

        // A result for request 1 with an empty intent carries no image, so the profile shows a
        // failure toast.
        shadowOf(info).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());

        // A real 40x40 PNG is written and offered through the one-photo Gallery, so the uploaded
        // file's length can be compared.
        File photo = new File(info.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new AppTestSupport.Gallery(photo.getPath()));
        // The avatar opens a popup; its local-picture button starts PhotoChooseActivity.
        info.findViewById(R.id.my_pic).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_local_picture).performClick();
        Activity chooser = Screens.next(info);
        assertTrue(chooser instanceof PhotoChooseActivity);
        GridView photos = (GridView) chooser.findViewById(R.id.gridview);
        photos.performItemClick(photos.getChildAt(0), 0, 1);
        // The profile is resumed, as when returning from the chooser, before backing out.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
        // Backing out shows a save dialog, found after the reset as the latest one; its positive
        // button uploads the avatar and finishes the screen.
        ShadowAlertDialog.reset();
        info.findViewById(R.id.btn_back).performClick();
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(info::isFinishing);
        String avatar = account().get("avatar").getAsString();
        // The stored avatar URL is a file of the backend named from the user id; the stored bytes
        // must match the photo's length.
        assertTrue(avatar.startsWith(backend().url() + "/files/avatar_1001_"));
        assertEquals(photo.length(), backend().store.files.get(avatar.substring(avatar.lastIndexOf('/') + 1)).length);

        Activity card = Robolectric.buildActivity(BindCardActivity.class).setup().get();
        // The bank name loads from the server before the card is filled; the number is entered
        // twice, once in the confirm field.
        Screens.awaitText(card, "[中国工商银行]");
        Screens.fill(card, R.id.card_number, "6222020200112233445");
        Screens.fill(card, R.id.card_comfire_number, "6222020200112233445");
        Screens.fill(card, R.id.card_address, "北京东城支行");
        card.findViewById(R.id.btn_finish).performClick();
        waitFor(card::isFinishing);
        assertEquals("6222020200112233445", account().get("bank_card_no").getAsString());
        // The profile shows the 19-digit number in groups of four, so the last group has three
        // digits.
        assertTrue(Screens.describe(Robolectric.buildActivity(MyInfoActivity.class).setup().get())
                .contains("[6222 0202 0011 2233 445]"));
    }
}
