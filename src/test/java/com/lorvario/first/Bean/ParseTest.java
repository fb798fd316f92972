/*
 * Unit checks of the beans' JSON handling. They cover balance and store replies, a guide list
 * built from the first guide in the shared seed file, the round trip of a pushed image chat
 * message, and the parameters for password recovery. Reading the seed keeps these checks in step
 * with what the stub server replies.
 */
package com.lorvario.first.Bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvario.first.Backend;
import com.lorvario.first.Biz.ServiceNet;
import com.lorvario.first.pushbean.PushChatMessageBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The server's replies and pushes as the beans read them, and the requests as they are written. */
@RunWith(RobolectricTestRunner.class)
public class ParseTest {
    private static JSONObject seedGuide() throws Exception {
        // The seed path is relative, so it resolves against the working directory; the tests must
        // run from the directory that holds stubs/server.
        return new JSONObject(new String(Files.readAllBytes(Paths.get(Backend.SEED)), "UTF-8")).getJSONArray("guides").getJSONObject(0);
    }

    @Test
    public void accountAndStoreRepliesReadAsSuccess() throws Exception {
        AvaliableCashingResponseBean balance = new AvaliableCashingResponseBean();
        // Only redeem is read into avaliableCashing; total is not checked.
        assertTrue(balance.parseJson("{\"code\":0,\"balance\":{\"total\":300.0,\"redeem\":120.5}}"));
        assertEquals(120.5, balance.avaliableCashing, 0);

        JSONObject guide = seedGuide();
        GuideAccountResponseBean account = new GuideAccountResponseBean();
        assertTrue(account.parseJson("{\"code\":0,\"account\":" + guide.getJSONObject("account") + "}"));
        // The seed guide's account must give the same 120.5 as the balance reply above.
        assertEquals(120.5, account.account.cashingAvaliable, 0);

        JSONObject store = guide.getJSONObject("guide_store");
        StoreBean bean = new StoreBean();
        assertTrue(bean.parseJsonItem(store));
        // Without actived_at the store reads as not activated. The same bean is then parsed again
        // with that key added, which shows parseJsonItem overwrites the flag.
        assertFalse(bean.activated);
        store.put("actived_at", "2026-12-01 10:00:00");
        assertTrue(bean.parseJsonItem(store));
        assertTrue(bean.activated);
    }

    @Test
    public void aGuideListReadsGuides() throws Exception {
        // The list reply wraps guide objects in a guide_user array; here it holds the one seed
        // guide.
        List<GuiderItem> guides = GuiderItem.parseJson("{\"guide_user\":[" + seedGuide() + "]}");
        assertEquals(1, guides.size());
        assertEquals("张三", guides.get(0).realName);
        assertEquals("中关村旗舰店", guides.get(0).store.storeName);
    }

    @Test
    public void aPushedPictureIsWrittenBackWithItsMediaId() throws Exception {
        PushChatMessageBean bean = new PushChatMessageBean();
        assertTrue(bean.parseJson("{\"code\":0,\"name\":\"IssueImMsg\",\"timestamp\":1,\"message\":{\"id\":\"m3\","
                + "\"msgType\":\"image\",\"content\":\"k1.jpg\",\"issueId\":\"904\"}}"));
        // toJson output is parsed again to check that the content and msgType read from the push
        // survive being written back.
        JSONObject written = new JSONObject(bean.toJson()).getJSONObject("message");
        assertEquals("k1.jpg", written.getString("content"));
        assertEquals("image", written.getString("msgType"));
    }

    @Test
    public void findPasswordSendsThePhone() {
        // Only the mobile_phone entry is checked; the other two arguments are not asserted.
        assertEquals("13800000000", ServiceNet.getParamFindPassword("13800000000", "123456", "abcdef").get("mobile_phone"));
    }
}
