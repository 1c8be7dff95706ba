/*
 * Tests publishing a video through a chain of screens. From the video list, the record button of
 * the grid's second cell opens SearchVideoActivity. A search result opens VideoInfoActivity with
 * its episodes. The chosen episode is handed back through the search screen to the list, which
 * then starts PublishVideoActivity. Robolectric only records activities started for a result, so
 * openForResult builds each one from its recorded intent and answer passes the finished screen's
 * result back. A separate test publishes a local video and uses fetch to compare the uploaded
 * bytes with the files on disk.
 */
package com.pelnotra.icodestar.zandouji.logic.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.logic.homepage.HomeTests;
import com.pelnotra.icodestar.zandouji.logic.publish.adapter.VideoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import backend.Store;

/** Publishing a video found on the net: video list, search, episodes, description. */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    private HomeTests home;

    @Before
    public void setUp() {
        home = new HomeTests();
    }

    /** Opens the screen the given one started for a result and lets it load. */
    private static Activity openForResult(Activity from, Class<? extends Activity> type, double seconds) {
        // Peeking leaves the intent queued, so answer can later take it with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, next.intent).setup().get();
        Screens.settle(seconds);
        return screen;
    }

    /** Hands a finished screen's result back to the one that started it. */
    private static void answer(Activity from, Activity finished) {
        // A result is only handed back once the screen has finished.
        assertTrue(finished.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    @Test
    public void anEpisodeFoundOnTheNetIsPublishedAsAWebVideo() throws Exception {
        HomeTests.login("doudou@mail.example");
        Activity list = PublishJokeActivityTest.publishFrom(HomeTests.openMain(), R.id.Publish_Video);
        GridView grid = (GridView) list.findViewById(R.id.PublishVideo_Video_Grid);
        // Position 1 of the grid holds the record button that leads to the video search.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.Video_Record_Btn).performClick();

        Activity search = openForResult(list, SearchVideoActivity.class, 0);
        ((EditText) search.findViewById(R.id.Search_Content_Edit)).setText("豆鸡剧场");
        search.findViewById(R.id.Search_Search_Btn).performClick();
        Screens.settle(3);
        // The keyword typed into the screen must reach the backend in the RequestParams of the
        // searchVideo request.
        assertEquals("豆鸡剧场", home.lastRequest("searchVideo").getJSONObject("RequestParams").getString("keyword"));
        ListView results = (ListView) search.findViewById(R.id.SearchVideo_List);
        // Positions count header views, so the first real result sits at the header count.
        int row = results.getHeaderViewsCount();
        results.performItemClick(results.getAdapter().getView(row, null, results), row, row);

        Activity episodes = openForResult(search, VideoInfoActivity.class, 3);
        assertEquals("豆鸡剧场", ((TextView) episodes.findViewById(R.id.VideoInfo_Title)).getText().toString());
        GridView parts = (GridView) episodes.findViewById(R.id.VideoInfo_Parts);
        assertEquals(3, parts.getAdapter().getCount());
        // Position 1 is the second of the three episodes, which gives the title the suffix for
        // episode 2.
        parts.performItemClick(parts.getAdapter().getView(1, null, parts), 1, 1);
        // The episode screen is answered first, because the search screen only finishes after it
        // receives that result, and answer requires a finished screen.
        answer(search, episodes);
        answer(list, search);

        Intent next = Screens.nextStarted(1);
        assertEquals(PublishVideoActivity.class.getName(), next.getComponent().getClassName());
        Activity publish = Screens.open(next, 1);
        assertEquals("豆鸡剧场第2集", ((TextView) publish.findViewById(R.id.PublishVideo_Title)).getText().toString());
        ((EditText) publish.findViewById(R.id.PublishVideo_Content)).setText("第二集最好笑");
        publish.findViewById(R.id.Publish_But).performClick();
        Screens.settle(3);

        Store.Info video = home.published("setVideo");
        // The first video in the backend's catalogue is the show the search found.
        Store.Video found = home.server().store().videos.get(0);
        assertEquals(Store.WEB_VIDEO, video.typeId);
        assertEquals("第二集最好笑", video.content);
        // Episode index 1 is the second episode, and its URL must appear in v_html, which is shown
        // if the check fails.
        assertTrue(video.v_html, video.v_html.contains(found.episodes.get(1)));
        assertEquals(found.imgUrl, video.imgPath.get(0));
        assertTrue(publish.isFinishing());
    }

    @Test
    public void aSearchNeedsAWord() throws Exception {
        HomeTests.login("doudou@mail.example");
        Activity list = PublishJokeActivityTest.publishFrom(HomeTests.openMain(), R.id.Publish_Video);
        GridView grid = (GridView) list.findViewById(R.id.PublishVideo_Video_Grid);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.Video_Record_Btn).performClick();
        Activity search = openForResult(list, SearchVideoActivity.class, 0);
        search.findViewById(R.id.Search_Search_Btn).performClick();
        assertEquals(search.getString(R.string.not_input_text), HomeTests.lastToast());
        assertTrue(home.calls("searchVideo").isEmpty());
    }

    @Test
    public void aLocalVideoIsUploadedWithItsCoverBeforeItIsPublished() throws Exception {
        HomeTests.login("doudou@mail.example");
        File movie = new File(HomeTests.app().getExternalFilesDir(null), "my_clip.mp4");
        File thumb = new File(HomeTests.app().getExternalFilesDir(null), "my_clip.png");
        // The bytes form the start of an MP4 box header: a size followed by the "ftyp" type.
        Files.write(movie.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The cover's content is arbitrary, because the check only compares bytes.
        Files.write(thumb.toPath(), new byte[]{1, 2, 3});
        VideoInfo picked = new VideoInfo(2);   // as VideoListActivity hands on a local or recorded video
        picked.setVideoName(movie.getName());
        picked.setVideoUrl(movie.getAbsolutePath());
        picked.setVideoImageUrl(new String[]{thumb.getAbsolutePath()});
        Intent intent = new Intent(HomeTests.app(), PublishVideoActivity.class).putExtra("videoInfo", picked);
        Activity publish = Screens.open(intent, 1);

        // The first tap, made with empty content, must only show the toast.
        publish.findViewById(R.id.Publish_But).performClick();
        assertEquals(publish.getString(R.string.content_donot_null), HomeTests.lastToast());
        ((EditText) publish.findViewById(R.id.PublishVideo_Content)).setText("自己拍的");
        publish.findViewById(R.id.Publish_But).performClick();
        Screens.settle(4);

        // The two uploads are the video file and its cover.
        assertEquals(2, home.calls("upload").size());
        Store.Info video = home.published("setVideo");
        assertEquals(Store.LOCAL_VIDEO, video.typeId);
        // Downloading the returned URLs shows the backend stored exactly the bytes on disk.
        assertArrayEquals(Files.readAllBytes(movie.toPath()), fetch(video.url));
        assertArrayEquals(Files.readAllBytes(thumb.toPath()), fetch(video.imgPath.get(0)));
    }

    /**
     * Reads the whole response body at the given URL into memory.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
