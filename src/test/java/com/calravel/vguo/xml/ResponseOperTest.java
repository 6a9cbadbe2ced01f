/*
 * Calls ResponseOper's four fetchers against the data that ContentServer serves and checks the
 * parsed models field by field. The four answers are the channel list, a channel's columns within
 * a date window, a column's posts, and the version file, which is sent in GBK. Expected dates are
 * built relative to today with day(), because ContentServer also dates its rows relative to the
 * current day. The last test points the JVM's proxy port at a closed port and expects every
 * fetcher to return null, then calls ContentServer.start, which sets the proxy back.
 */
package com.calravel.vguo.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calravel.vguo.AppDriver;
import com.calravel.vguo.util.DateUtil;
import com.calravel.vguo.xml.model.BaseChannel;
import com.calravel.vguo.xml.model.BaseColumn;
import com.calravel.vguo.xml.model.Channel;
import com.calravel.vguo.xml.model.Column;
import com.calravel.vguo.xml.model.Content;
import com.calravel.vguo.xml.model.Version;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The content server's four answers as the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class ResponseOperTest {

    @Before
    public void setUp() {
        AppDriver.install();
    }

    /**
     * Returns today plus offset days as yyyy-MM-dd in the default time zone, so day(-1) is
     * yesterday. Calendar.add carries across month and year ends.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return DateUtil.formatDate(c.getTime(), "yyyy-MM-dd");
    }

    @Test
    public void channelList() {
        List<BaseChannel> channels = ResponseOper.getChannelList2(AppDriver.app());
        assertEquals(6, channels.size());
        assertEquals(2, channels.get(1).id);
        assertEquals("经济", channels.get(1).name);
        assertEquals("Economy", channels.get(1).enname);
    }

    @Test
    public void columnsWithinTheDateWindowOnly() {
        // The window runs from three days ago to yesterday. ContentServer includes both end days
        // and leaves out columns dated outside them, today's among them.
        Channel channel = ResponseOper.getColumns2(AppDriver.app(), "1", day(-3), day(-1));
        assertEquals(1, channel.id);
        assertEquals("新闻", channel.name);
        List<Integer> ids = new ArrayList<Integer>();
        for (BaseColumn column : channel.columns) {
            ids.add(column.id);
        }
        // The order is checked as well: ContentServer sorts the columns newest first.
        assertEquals("[102, 103, 104]", ids.toString());

        BaseColumn rain = channel.columns.get(0);
        assertEquals("暴雨蓝色预警发布", rain.name);
        assertTrue(rain.pic, rain.pic.endsWith("/pic/c102.jpg"));
        // A column without a picture comes back as an empty string, not null, because
        // ContentServer writes "" where its data has "-".
        assertEquals("", channel.columns.get(1).pic);
        assertEquals("1", rain.color);
        assertEquals(1, rain.shape);
        // sendDate is parsed from the date element, which ContentServer builds from a day offset
        // plus a fixed time of day. Only the date, hours and minutes are compared.
        assertEquals(day(-1) + " 10:00", DateUtil.formatDate(rain.sendDate, "yyyy-MM-dd HH:mm"));
        assertEquals("下班路上积水不少，大家绕行。", rain.lastContent);
    }

    @Test
    public void contentsOfAColumn() {
        // The column lists three posts and all are sent on one page, so totalResult and the list
        // size agree.
        Column column = ResponseOper.getContents2(AppDriver.app(), "101");
        assertEquals(101, column.id);
        assertEquals("城市地铁新线今日开通", column.name);
        assertEquals(3, column.totalResult);
        assertEquals(3, column.contents.size());

        Content top = column.contents.get(0);
        // ContentServer pads a one-digit post number to two digits after its fixed prefix. Post
        // "1" therefore becomes "35000000000000" + "01", which is the id expected here.
        assertEquals("3500000000000001", top.id);
        // ContentServer marks only the first listed post as top.
        assertEquals(1, top.is_top);
        assertEquals("城市生活", top.user_name);
        assertTrue(top.bmiddle_pic.endsWith("/pic/p01.jpg"));
        assertEquals(12, top.repostsCount);
        assertEquals(30, top.commentsCount);
        // The first post carries the column's own time, and each later post is dated 40 minutes
        // earlier.
        assertEquals(day(0) + " 09:30", DateUtil.formatDate(top.createdAt, "yyyy-MM-dd HH:mm"));
        // A post with no re_ fields must leave retweeted_status null.
        assertNull(top.retweeted_status);

        Content forward = column.contents.get(2);
        assertEquals(0, forward.is_top);
        assertEquals("终于不用挤公交了！", forward.text);
        // The third post is sent with re_user_name and re_wb_text, and the parser must build
        // retweeted_status from them.
        assertEquals("新闻早知道", forward.retweeted_status.user_name);
        assertEquals("新线共设站十八座，首班车六点发车。", forward.retweeted_status.text);

        // An arc whose is_top and re_hide are left empty still counts, as 0.
        Column bare = new XmlParser().parseResponse4Contents("<root><columnid>9</columnid><arc><id>1</id>"
                + "<is_top></is_top><re_hide></re_hide><title>无标记</title></arc></root>");
        // The parser is called straight on a string, with no XML declaration and no byte order
        // mark. The title element is expected to fill text.
        assertEquals(1, bare.contents.size());
        assertEquals(0, bare.contents.get(0).is_top);
        assertEquals("无标记", bare.contents.get(0).text);
    }

    @Test
    public void versionReadFromGbk() {
        // The version file is encoded in GBK, so these Chinese fields match only if the reader
        // decodes with the charset the answer declares.
        Version version = ResponseOper.getServerVersion2(AppDriver.app());
        assertEquals("3", version.in_version);
        assertEquals("1.2", version.dis_version);
        assertEquals("发现新版本", version.desc);
        assertTrue(version.download.endsWith("/download/vguo.apk"));
        // The picture sizes come from the attributes of ContentServer's img element, not from
        // child elements.
        assertEquals(690, version.news_big_width);
        assertEquals(241, version.news_big_height);
        assertEquals(337, version.news_small_width);
        assertEquals("1", version.hot_index);
        assertEquals("热点新闻", version.hot_title);
        assertEquals("城市地铁新线今日开通", version.hot_context);
        // hot_time is today plus hot_day days, as yyyyMMdd. The check holds only while
        // version.properties sets hot_day to 0.
        assertEquals(day(0).replace("-", ""), version.hot_time);
        assertEquals("1", version.slip);
    }

    @Test
    public void unreachableServerGivesNull() throws Exception {
        // Port 0 lets the system choose a free port. Closing the socket at once leaves a port with
        // no listener, so connections to it are refused.
        ServerSocket closed = new ServerSocket(0);
        String deadPort = String.valueOf(closed.getLocalPort());
        closed.close();
        System.setProperty("http.proxyPort", deadPort);
        // The finally block restores the proxy port even when an assertion fails. Later tests in
        // the same JVM depend on reaching the server.
        try {
            // Each fetcher must turn the refused connection into null rather than throw.
            assertNull(ResponseOper.getChannelList2(AppDriver.app()));
            assertNull(ResponseOper.getColumns2(AppDriver.app(), "1", day(-3), day(1)));
            assertNull(ResponseOper.getContents2(AppDriver.app(), "101"));
            assertNull(ResponseOper.getServerVersion2(AppDriver.app()));
        } finally {
            ContentServer.start(); // points the proxy setting back at the stand-in
        }
    }
}
