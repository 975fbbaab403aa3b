/*
 * Checks the screens opened from home, namely news, live videos, schedule and help, each reached
 * by clicking its row on a home built by home() from a small tree. The tests trace what a list
 * shows, what a click counts in the database and what it starts, and how breadcrumbs, back and
 * refresh move between levels. They also check, with heard(), that once a list is refreshed or a
 * screen destroyed, the old list or screen no longer follows database changes.
 */
package com.app.longball;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.longball.Activities.HLSPlayerActivity;
import com.app.longball.Activities.HelpActivity;
import com.app.longball.Activities.LiveVideosActivity;
import com.app.longball.Activities.MainActivity;
import com.app.longball.Activities.NewsUpdatesActivity;
import com.app.longball.Activities.ScheduleActivity;
import com.app.longball.Activities.WebviewActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News, Live videos, Schedule and Help, each opened from home. */
public class ListScreensTest extends AppTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // News
    private NewsUpdatesActivity news(String items) throws Exception {
        // Puts the given items under Riverside FC, the club home shows news for, then opens news
        // through home's news row.
        MainActivity main = home("{'Riverside FC':{" + items + "}}");
        main.findViewById(R.id.ll_news).performClick();
        return follow(NewsUpdatesActivity.class);
    }

    @Test
    public void newsShowsItsItemsAndATapCountsAndOpensTheLink() throws Exception {
        // news_date is given in 24-hour form and shown as "12 Dec 2026, 06:30 PM" after the
        // clockRegular string, and read_count 41 is shown after the eyeSolid string.
        NewsUpdatesActivity news = news("'n1':{'news_title':'Derby won','news_link':'https://example.com/derby',"
                + "'news_date':'2026-12-12 18:30:00','read_count':41}");
        RecyclerView list = news.findViewById(R.id.rv_news);
        assertEquals(Arrays.asList("Derby won"), rows(list, R.id.tv_news_title));
        View row = list.getChildAt(0);
        assertEquals(string(R.string.eyeSolid) + " 41", text(row, R.id.tv_news_read_count));
        assertEquals(string(R.string.clockRegular) + " 12 Dec 2026, 06:30 PM", text(row, R.id.tv_news_time));
        assertEquals(View.GONE, news.findViewById(R.id.news_loader).getVisibility());

        // A click raises read_count from 41 to 42 in the database and opens news_link with
        // ACTION_VIEW; the row then shows 42.
        row.performClick();
        idle(0);
        assertEquals(42L, value("Riverside FC/n1/read_count"));
        Intent tab = started();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.com/derby", tab.getDataString());
        assertEquals(string(R.string.eyeSolid) + " 42", text(list.getChildAt(0), R.id.tv_news_read_count));
    }

    @Test
    public void newsListsOnlyTheFirstThirtyItems() throws Exception {
        StringBuilder items = new StringBuilder();
        for (int i = 1; i <= 32; i++) {
            // Keys n01 to n32 are zero-padded so their string order matches their numbers. Of the
            // 32 items, only the first thirty, Item 01 to Item 30, are listed.
            items.append(i > 1 ? "," : "").append(String.format("'n%02d':{'news_title':'Item %02d'}", i, i));
        }
        List<String> titles = rows(news(items.toString()).findViewById(R.id.rv_news), R.id.tv_news_title);
        assertEquals(30, titles.size());
        assertEquals("Item 01", titles.get(0));
        assertEquals("Item 30", titles.get(29));
    }

    @Test
    public void newsWithoutAUsableLinkSaysSoAndCountsNothing() throws Exception {
        // n1 has no news_link and n2 has "example", which isn't a usable URL. Each click shows
        // link_not_available, leaves read_count at 1 and starts nothing.
        NewsUpdatesActivity news = news("'n1':{'news_title':'No link','read_count':1},"
                + "'n2':{'news_title':'Bad link','news_link':'example','read_count':1}");
        RecyclerView list = news.findViewById(R.id.rv_news);
        for (String title : Arrays.asList("No link", "Bad link")) {
            clickRow(list, R.id.tv_news_title, title);
            assertEquals(string(R.string.link_not_available), toast());
        }
        assertEquals(1L, value("Riverside FC/n1/read_count"));
        assertEquals(1L, value("Riverside FC/n2/read_count"));
        assertNull(started());
    }

    @Test
    public void newsRefreshShowsNewItemsAndBackReturnsHome() throws Exception {
        NewsUpdatesActivity news = news("'n1':{'news_title':'First'}");
        // The adapter from before the refresh is kept. After refresh a new adapter lists both
        // items, and the later Third item must not reach the old adapter, whose count stays at 2.
        RecyclerView.Adapter<?> replaced = ((RecyclerView) news.findViewById(R.id.rv_news)).getAdapter();
        db("Riverside FC/n2/news_title").setValue("Second");
        idle(0);
        news.findViewById(R.id.ll_refresh).performClick();
        assertEquals(Arrays.asList("First", "Second"), rows(news.findViewById(R.id.rv_news), R.id.tv_news_title));
        db("Riverside FC/n3/news_title").setValue("Third");
        idle(0);
        assertEquals("the replaced list stops listening", 2, replaced.getItemCount());
        // News was opened from home, so back only finishes the screen and starts nothing.
        news.onBackPressed();
        assertTrue(news.isFinishing());
        assertNull(started());
        destroy(news);
        // After destroy, neither a new news item nor the news interstitial ad flag is expected to
        // reach the screen.
        assertFalse(heard("Riverside FC/n4/news_title", "Fourth"));
        assertFalse(heard("static_text/long_ball/1/ad_control/interstitial/news", false));

        // Started directly, without the calling extra from home, back starts MainActivity instead.
        NewsUpdatesActivity fromNotification = start(NewsUpdatesActivity.class);
        fromNotification.onBackPressed();
        assertStarted(MainActivity.class);
    }

    // Live videos
    private static final String VIDEOS = "{'video':{'Football':{'Derby':{"
            + "'l1':{'video_title':'Stream','video_link':'https://example.com/s.m3u8','video_type':'hls','video_read_count':2},"
            + "'l2':{'video_title':'Centre','video_link':'https://example.com/centre','video_type':'webview'},"
            + "'l3':{'video_title':'Highlights','video_link':'https://example.com/h','video_type':'Custom Tab'},"
            + "'l4':{'video_title':'Broken','video_link':'nowhere','video_type':'hls'}}}},"
            + "'fan_tv':{'Fans':{'Meet':{'l1':{'video_title':'Fan cam'}}}},"
            + "'static_text':{'long_ball':{'video_note':'Kick-off at three','1':{'fantv_video_flag':%s}}}}";

    private LiveVideosActivity videos(String fanTv) throws Exception {
        // The argument fills the %s in VIDEOS as it appears in the tree, either false or 'TRUE'
        // with its quotes. VIDEOS holds Football with one match, Derby, of four links: one each of
        // type hls, webview and Custom Tab, plus an hls link that isn't a URL. It also holds a
        // separate fan_tv tree.
        MainActivity main = home(String.format(VIDEOS, fanTv));
        main.findViewById(R.id.ll_videos).performClick();
        return follow(LiveVideosActivity.class);
    }

    private static RecyclerView links(LiveVideosActivity videos) {
        // Clicks Football, then Derby, and returns the third-level list of links.
        clickRow(videos.findViewById(R.id.getLiveSportsName), R.id.tv_mainKeyHere, "Football");
        clickRow(videos.findViewById(R.id.getLiveMatchList), R.id.tv_mainKeyHere, "Derby");
        return videos.findViewById(R.id.selectLiveMatchLink);
    }

    @Test
    public void aVideoLinkIsCountedAndOpenedByItsType() throws Exception {
        LiveVideosActivity videos = videos("false");
        assertEquals("Kick-off at three", ((TextView) videos.findViewById(R.id.tv_videos_note)).getText().toString());
        RecyclerView links = links(videos);
        assertEquals(Arrays.asList("Stream", "Centre", "Highlights", "Broken"), rows(links, R.id.tv_mainKeyHere));

        // Stream is hls. Its count goes from 2 to 3, and HLSPlayerActivity plays the link in a
        // VideoView, the first child of the frame set as its content.
        clickRow(links, R.id.tv_mainKeyHere, "Stream");
        assertEquals(3L, value("video/Football/Derby/l1/video_read_count"));
        HLSPlayerActivity player = follow(HLSPlayerActivity.class);
        ViewGroup frame = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        VideoView video = (VideoView) frame.getChildAt(0);
        assertEquals("https://example.com/s.m3u8", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        // The webview type loads its link in a WebView set as WebviewActivity's content.
        clickRow(links, R.id.tv_mainKeyHere, "Centre");
        WebviewActivity web = follow(WebviewActivity.class);
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/centre", shadowOf(page).getLastLoadedUrl());

        // The Custom Tab type opens its link with ACTION_VIEW.
        clickRow(links, R.id.tv_mainKeyHere, "Highlights");
        Intent tab = started();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.com/h", tab.getDataString());

        // The Broken link isn't a URL, so it shows link_not_available and starts nothing; its
        // video_read_count, absent before, reads 1 after the click.
        clickRow(links, R.id.tv_mainKeyHere, "Broken");
        assertEquals(string(R.string.link_not_available), toast());
        assertNull(started());
        assertEquals(1L, value("video/Football/Derby/l4/video_read_count"));
    }

    @Test
    public void theFanTvFlagSwitchesTheTree() throws Exception {
        // The flag as the quoted string 'TRUE' switches the sports list to the fan_tv tree,
        // showing Fans. Writing false while the screen is open switches it back to Football.
        LiveVideosActivity videos = videos("'TRUE'");
        assertEquals(Arrays.asList("Fans"), rows(videos.findViewById(R.id.getLiveSportsName), R.id.tv_mainKeyHere));
        db("static_text/long_ball/1/fantv_video_flag").setValue(false);
        idle(0);
        assertEquals(Arrays.asList("Football"), rows(videos.findViewById(R.id.getLiveSportsName), R.id.tv_mainKeyHere));
    }

    @Test
    public void videoBreadcrumbsBackAndRefreshClimbTheLevels() throws Exception {
        LiveVideosActivity videos = videos("false");
        links(videos);
        // Refresh at the links level keeps live_frame3 showing. Each breadcrumb then jumps to its
        // own level, and back climbs one level at a time until, at the first level, it finishes
        // the screen.
        videos.findViewById(R.id.ll_refresh).performClick();
        assertEquals(View.VISIBLE, videos.findViewById(R.id.live_frame3).getVisibility());
        videos.findViewById(R.id.rl_live_sports_name).performClick();
        assertEquals(View.VISIBLE, videos.findViewById(R.id.live_frame2).getVisibility());
        videos.findViewById(R.id.rl_live_videos).performClick();
        assertEquals(View.VISIBLE, videos.findViewById(R.id.live_frame1).getVisibility());

        links(videos);
        videos.onBackPressed();
        assertEquals(View.VISIBLE, videos.findViewById(R.id.live_frame2).getVisibility());
        videos.onBackPressed();
        assertEquals(View.VISIBLE, videos.findViewById(R.id.live_frame1).getVisibility());
        videos.onBackPressed();
        assertTrue(videos.isFinishing());

        destroy(videos);
        // After destroy, changes to the flag and the note aren't heard. A new live_video_text
        // leaves the title at the built-in live_videos_title.
        assertFalse(heard("static_text/long_ball/1/fantv_video_flag", true));
        assertFalse(heard("static_text/long_ball/video_note", "Later"));
        db("static_text/long_ball/1/live_video_text").setValue("Live Matches");
        idle(0);
        assertEquals(string(R.string.live_videos_title), videos.getTitle().toString());
    }

    // Schedule
    @Test
    public void theScheduleListsSportsThenTheirEvents() throws Exception {
        // Two sports under schedule/long_ball; Football's events are expected in key order, e1
        // then e2.
        MainActivity main = home("{'schedule':{'long_ball':{'Football':{'e1':{'event_name':'Derby, Sat 15:00'},"
                + "'e2':{'event_name':'Cup, Tue 19:45'}},'Rugby':{'e1':{'event_name':'Final'}}}}}");
        main.findViewById(R.id.ll_schedule).performClick();
        ScheduleActivity schedule = follow(ScheduleActivity.class);
        RecyclerView sports = schedule.findViewById(R.id.rv_schedule_sport);
        assertEquals(Arrays.asList("Football", "Rugby"), rows(sports, R.id.tv_mainKeyHere));
        clickRow(sports, R.id.tv_mainKeyHere, "Football");
        assertEquals(Arrays.asList("Derby, Sat 15:00", "Cup, Tue 19:45"),
                rows(schedule.findViewById(R.id.rv_schedule), R.id.tv_mainKeyHere));
        // Kept so that, after switching to Rugby and refreshing, adding a third Football event can
        // be shown not to reach it: its count stays at 2.
        RecyclerView.Adapter<?> football = ((RecyclerView) schedule.findViewById(R.id.rv_schedule)).getAdapter();
        assertEquals("Football", ((TextView) schedule.findViewById(R.id.tv_schedule_sports_name)).getText().toString());

        // The sport breadcrumb returns to the sports level, schedule_frame1, where Rugby is
        // picked.
        schedule.findViewById(R.id.rl_schedule_sport).performClick();
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.schedule_frame1).getVisibility());
        clickRow(sports, R.id.tv_mainKeyHere, "Rugby");
        schedule.findViewById(R.id.ll_schedule_refresh).performClick();
        assertEquals(Arrays.asList("Final"), rows(schedule.findViewById(R.id.rv_schedule), R.id.tv_mainKeyHere));
        db("schedule/long_ball/Football/e3/event_name").setValue("Friendly");
        idle(0);
        assertEquals("the replaced list stops listening", 2, football.getItemCount());
        // Back from the events returns to the sports level, and back there finishes the screen.
        schedule.onBackPressed();
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.schedule_frame1).getVisibility());
        schedule.onBackPressed();
        assertTrue(schedule.isFinishing());

        destroy(schedule);
        // After destroy, neither a new event nor the schedule interstitial flag is expected to
        // reach the screen.
        assertFalse(heard("schedule/long_ball/Rugby/e2/event_name", "Semi"));
        assertFalse(heard("static_text/long_ball/1/ad_control/interstitial/schedule", false));
    }

    // Help
    @Test
    public void helpShowsReadMoreOnlyForAValidLink() throws Exception {
        // q1 has no help_link, q2 a valid one and q3 one that isn't a URL. Only q2 shows Read
        // more, and only its click starts an intent, with the link as its data.
        MainActivity main = home("{'static_text':{'long_ball':{'1':{'help':{"
                + "'q1':{'question':'How?','answer':'Like this.'},"
                + "'q2':{'question':'Where?','answer':'There.','help_link':'https://example.com/help'},"
                + "'q3':{'question':'Why?','answer':'Because.','help_link':'no link'}}}}}}");
        main.findViewById(R.id.ll_drawer_help).performClick();
        HelpActivity help = follow(HelpActivity.class);
        RecyclerView list = help.findViewById(R.id.rv_help_recycler_view);
        assertEquals(Arrays.asList("How?", "Where?", "Why?"), rows(list, R.id.tv_help_me_question));
        assertEquals("Like this.", text(list.getChildAt(0), R.id.tv_help_me_answer));
        int[] readMore = {View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 3; i++) {
            assertEquals(readMore[i], list.getChildAt(i).findViewById(R.id.tv_help_read_more).getVisibility());
        }
        clickRow(list, R.id.tv_help_me_question, "How?");
        clickRow(list, R.id.tv_help_me_question, "Why?");
        assertNull(started());
        clickRow(list, R.id.tv_help_me_question, "Where?");
        assertEquals("https://example.com/help", started().getDataString());

        destroy(help);
        // After destroy, a new question isn't expected to reach the help screen.
        assertFalse(heard("static_text/long_ball/1/help/q4/question", "Who?"));
    }
}
