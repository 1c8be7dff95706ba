/*
 * Drives the comics reader against the test server's store. It opens chapters through
 * ComicsReadActivity.startAction, pages between chapters with the previous and next buttons and
 * the seek bar, and opens the chapter list and the review screen. The helpers find the seed comic
 * and its chapters in the store under its lock. where reads the title and page labels the reader
 * shows, while shown reads the page the pager actually holds, and press checks that the two agree
 * after a button. Requests read back from DiscoverTests show which chapter the reader asked for,
 * and whether it asked at all.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.bean.ImageBean;
import com.pelnotra.icodestar.zandouji.logic.discover.DiscoverTests;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.adapter.LayoutAdapter;
import com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.recyclerViewPager.RecyclerViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** The comics reader: a chapter's pages, the previous and next chapter, the seek bar, the chapter list. */
@RunWith(RobolectricTestRunner.class)
public class ComicsReadActivityTest {

    /**
     * Recreated before each test; its server() holds the store, and the object also keeps the
     * request log that the tests read.
     */
    private DiscoverTests t;

    @Before
    public void setUp() {
        t = new DiscoverTests();
    }

    /**
     * Returns the findId of the column titled 豆鸡漫画, failing the test when the store has none.
     */
    private int comicFindId() {
        Store store = t.server().store();
        synchronized (store) {
            for (Store.Column c : store.columns.values()) {
                if ("豆鸡漫画".equals(c.title)) {
                    return c.findId;
                }
            }
        }
        throw new AssertionError("no comic");
    }

    /**
     * Returns the infoId of the seed comic's chapter numberId, failing if it is missing. The
     * nested comicFindId call re-enters the store's lock, which Java's monitors allow.
     */
    private int chapter(int numberId) {
        Store store = t.server().store();
        synchronized (store) {
            for (Store.Info i : store.infos.values()) {
                if (i.findcolumnId == comicFindId() && i.numberId == numberId) {
                    return i.infoId;
                }
            }
        }
        throw new AssertionError("chapter " + numberId);
    }

    /** Opens a chapter as a comic card's picture does. */
    private Activity openChapter(int numberId) throws Exception {
        return Screens.open(ComicsReadActivity.startAction(RuntimeEnvironment.getApplication(),
                chapter(numberId), comicFindId()), 3);
    }

    /**
     * Joins the title and section labels; for example, "第1话 1/3" means chapter 1 showing page 1 of
     * 3.
     */
    private static String where(Activity reader) {
        return ((TextView) reader.findViewById(R.id.Photo_Title_TextView)).getText() + " "
                + ((TextView) reader.findViewById(R.id.Photo_Section_TextView)).getText();
    }

    @Test
    public void theButtonsAndTheSeekBarPageThroughTheChapters() throws Exception {
        Activity reader = openChapter(1);
        assertEquals("第1话 1/3", where(reader));
        // Opening a chapter sends getColumnInfo with type 2. The next steps show type 3 for the
        // following chapter and type 1 for the previous one.
        assertEquals(2, t.lastRequest("getColumnInfo").getJSONObject("Info").getIntValue("type"));

        // "Next" at the last loaded chapter loads the one after it and shows its first page.
        reader.findViewById(R.id.Photo_Next_But).performClick();
        Screens.settle(2);
        assertEquals(3, t.lastRequest("getColumnInfo").getJSONObject("Info").getIntValue("type"));
        assertEquals("第2话 1/3", where(reader));
        // "Previous" inside loaded chapters goes back without asking the server.
        int asked = t.requests("getColumnInfo").size();
        reader.findViewById(R.id.Photo_Prev_But).performClick();
        Screens.settle(1);
        // Going back from page 1 of chapter 2 lands on the last page of chapter 1, 3/3, not on its
        // first page.
        assertEquals("第1话 3/3", where(reader));
        assertEquals(asked, t.requests("getColumnInfo").size());

        SeekBar seek = (SeekBar) reader.findViewById(R.id.Photo_Section_SeekBar);
        // Three pages give a maximum of 2: positions 0, 1 and 2 stand for pages 1/3, 2/3 and 3/3.
        assertEquals(2, seek.getMax());
        // A tap at the bar's left end, as a finger makes it.
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Screens.settle(1);
        assertEquals("第1话 1/3", where(reader));

        // There is nothing before the first chapter.
        reader.findViewById(R.id.Photo_Prev_But).performClick();
        Screens.settle(2);
        // At chapter 1 the reader still asks, with type 1, and the server has nothing earlier; the
        // toast says so and the page does not change.
        assertEquals(1, t.lastRequest("getColumnInfo").getJSONObject("Info").getIntValue("type"));
        assertEquals("已是第一章", DiscoverTests.lastToast());
        assertEquals("第1话 1/3", where(reader));
    }

    /** The chapter and page of the picture the reader shows. */
    private static String shown(Activity reader) {
        // Takes the image at the pager's current position from the adapter's list, so it reports
        // the picture itself rather than the labels.
        RecyclerViewPager pager = (RecyclerViewPager) reader.findViewById(R.id.RVP_Recycler);
        ImageBean page = ((LayoutAdapter) pager.getAdapter()).getImageItemList().get(pager.getCurrentPosition());
        return page.getContent() + " " + page.getPicNum() + "/" + page.getPicCou();
    }

    /** Presses the button and checks both the page named and the page shown. */
    private void press(Activity reader, int button, String expected) {
        // Both checks use the same string, for example "单页2话 1/1", so a label that moves without
        // its picture, or a picture that moves without its label, fails.
        reader.findViewById(button).performClick();
        Screens.settle(2);
        assertEquals(expected, where(reader));
        assertEquals(expected, shown(reader));
    }

    @Test
    public void aOnePageChapterBetweenLongerOnesShowsItsOwnPage() throws Exception {
        // A comic of its own (findId 99, which no column has): chapters of 3, 1 and 3 of the seed's
        // pictures, made last to first so that first ends as chapter 1.
        int first = 0;
        int third = 0;
        Store store = t.server().store();
        synchronized (store) {
            // Each pass takes pictures from the seed comic's chapter with the same number, because
            // chapter(c) looks only at the seed comic. With c == 2 it takes one picture and
            // otherwise three, giving chapters of 3, 1 and 3 pages.
            for (int c = 3; c >= 1; c--) {
                Store.Info chapter = store.addInfo(Store.COMIC, 0, "单页" + c + "话");
                chapter.findcolumnId = 99;
                chapter.numberId = c;
                chapter.imgPath.addAll(store.infos.get(chapter(c)).imgPath.subList(0, c == 2 ? 1 : 3));
                // first is overwritten on each pass and ends as chapter 1's infoId; third keeps
                // the id made on the first pass, when c is 3.
                first = chapter.infoId;
                third = c == 3 ? first : third;
            }
        }
        // The reader is opened with findId 99, so its chapters are only these three.
        Activity reader = Screens.open(ComicsReadActivity.startAction(RuntimeEnvironment.getApplication(), first, 99), 3);
        assertEquals("单页1话 1/3", where(reader));

        // Next from chapter 1 reaches the one-page chapter at 1/1, then chapter 3 at 1/3. Previous
        // from chapter 3 gives 1/1 again, because the single page is both first and last, and
        // previous again gives chapter 1's last page, 3/3.
        press(reader, R.id.Photo_Next_But, "单页2话 1/1");
        press(reader, R.id.Photo_Next_But, "单页3话 1/3");
        press(reader, R.id.Photo_Prev_But, "单页2话 1/1");
        press(reader, R.id.Photo_Prev_But, "单页1话 3/3");

        // 上一章 from a chapter just opened
        reader = Screens.open(ComicsReadActivity.startAction(RuntimeEnvironment.getApplication(), third, 99), 3);
        press(reader, R.id.Photo_Prev_But, "单页2话 1/1");
    }

    @Test
    public void theLastChapterHasNoNextAndTheReviewButtonOpensItsComments() throws Exception {
        Activity reader = openChapter(3);
        // Next from the last chapter gives the 已是最后一章 toast and leaves the reader on 第3话 1/3.
        reader.findViewById(R.id.Photo_Next_But).performClick();
        Screens.settle(2);
        assertEquals("已是最后一章", DiscoverTests.lastToast());
        assertEquals("第3话 1/3", where(reader));

        // The review button starts a screen whose extras are the chapter's infoId and a flag of
        // 160.
        reader.findViewById(R.id.Photo_Review_But).performClick();
        Intent next = Screens.nextStarted(1);
        assertEquals(chapter(3), next.getIntExtra("infoId", 0));
        assertEquals(160, next.getIntExtra("flag", 0));
    }

    @Test
    public void theChapterListMarksTheChapterReadAndOpensAnother() throws Exception {
        // Opened from a card, the reader asks for the chapter list itself; the list opened before
        // it arrives fills once it has.
        Intent intent = ComicsReadActivity.startAction(RuntimeEnvironment.getApplication(), chapter(2), comicFindId());
        Activity reader;
        // The reader is built and its chapter-list button clicked while the store is locked, so
        // the list opens before the reader's own chapter-list request is answered.
        synchronized (t.server().store()) {
            reader = Robolectric.buildActivity(ComicsReadActivity.class, intent).setup().get();
            reader.findViewById(R.id.Photo_Section_But).performClick();
        }
        Screens.settle(3);
        // The dialog opened early is cancelled, and the button is pressed again to get a dialog
        // filled from the answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.but_cancel).performClick();
        Screens.settle(0.5);
        reader.findViewById(R.id.Photo_Section_But).performClick();
        Screens.settle(1);
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_selectionList);
        assertEquals("1\n2\n3\n", Screens.texts(grid).replace(" ", ""));
        // Chapter 2 is the open chapter, so cell 1 carries color49 and cell 0 has a different
        // colour.
        int read = reader.getResources().getColor(R.color.color49);
        assertEquals(read, ((TextView) grid.getChildAt(1).findViewById(R.id.Tv_Number)).getCurrentTextColor());
        assertTrue(read != ((TextView) grid.getChildAt(0).findViewById(R.id.Tv_Number)).getCurrentTextColor());

        // Picking cell 2 starts a new reader on chapter 3 and finishes this one, instead of paging
        // within it.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent next = Screens.nextStarted(1);
        assertEquals(ComicsReadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(chapter(3), next.getIntExtra(ComicsReadActivity.INFOID, 0));
        assertTrue(reader.isFinishing());
    }
}
