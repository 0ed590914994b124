/*
 * Drives AnswerRemoteRepository against the shared AnswerServer and checks each result the server
 * computes, then checks that an unreachable base URL yields null. The main test is one ordered
 * story: it signs in and stores the user id and token in MMKV. Each later step relies on the
 * balance, streak and task state the earlier steps left behind. Suspend calls run through
 * runBlocking from Java; data asserts code 200, and assertError asserts code 400 with the given
 * message and no data.
 */
package answer.home;

import static com.belranex.answer.AppTestSupport.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belranex.answer.AppTestSupport;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

import answer.bean.BulletScreen;
import answer.bean.LoginResult;
import answer.bean.LuckDrawInfo;
import answer.bean.Question;
import answer.bean.RedEnvelope;
import answer.bean.RedEnvelopeResult;
import answer.bean.Selection;
import answer.bean.SwitchInfo;
import answer.bean.UnfinishedTasks;
import answer.bean.UserBean;
import answer.net.ApiResult;
import answer.net.ServiceLocator;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

@RunWith(RobolectricTestRunner.class)
public class AnswerRemoteRepositoryTest {

    private final AnswerRemoteRepository repo = new AnswerRemoteRepository();

    @Before
    public void setUp() {
        // Points the app's base URL at the shared server before each test.
        AppTestSupport.useServer();
    }

    /**
     * Runs a suspend call, written as a Java lambda taking (scope, continuation), to completion on
     * this thread.
     */
    private static <T> T call(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    private static <T> T data(Function2<CoroutineScope, Continuation<? super ApiResult<T>>, Object> block) throws Exception {
        ApiResult<T> result = call(block);
        // The server's message is the failure text, so a non-200 code shows why it failed.
        assertEquals(result.getMsg(), 200, result.getCode());
        return result.getData();
    }

    private static void assertError(ApiResult<?> result, String msg) {
        assertEquals(400, result.getCode());
        assertEquals(msg, result.getMsg());
        assertNull(result.getData());
    }

    @Test
    public void everyCallGetsTheServersComputedResult() throws Exception {
        // A random UUID is the second argument, and the asserts below, such as 0/10 answered,
        // expect a user with no history.
        LoginResult login = data((s, c) -> repo.wxLogin("code", UUID.randomUUID().toString(), c));
        String uid = login.getUserId();
        // Stored under user_id and token so later calls run as this user; the task calls rely on
        // the token alone.
        MMKV.defaultMMKV().encode("user_id", uid);
        MMKV.defaultMMKV().encode("token", login.getToken());

        Question first = data((s, c) -> repo.getFirstQuestion(c));
        assertEquals("1", first.getId());
        assertEquals(4, first.getOptions().size());
        Question own = data((s, c) -> repo.getQuestion(uid, c));
        assertEquals("0/10", own.getAnswerCount() + "/" + own.getTargetCount());

        // Four right answers, then the tenth right one overall and the fifth in a row: level-up and a 10% bonus.
        for (int i = 0; i < 4; i++) call((s, c) -> repo.checkSelection(uid, "2", "1", c));
        // Sets the total to 9 so this fifth right answer is the tenth. Five answers at 0.1 plus
        // the 10% bonus of 0.01 give 0.51.
        SERVER.setCorrectCount(uid, 9);
        Selection sel = data((s, c) -> repo.checkSelection(uid, "2", "1", c));
        assertTrue(sel.getRight() && sel.isLevelUp());
        assertEquals(5, sel.getComboCount());
        assertEquals(0.01, sel.getBonus(), 1e-9);
        assertEquals(0.51, sel.getMoney(), 1e-9);
        // The level-up resets the per-level answered count to 0.
        assertEquals("0", sel.getAnswerCount());
        Selection wrong = data((s, c) -> repo.checkSelection(uid, "1", "1", c));
        assertFalse(wrong.getRight());
        // A wrong answer returns the right option and resets the streak to 0.
        assertEquals("2", wrong.getAnswer());
        assertEquals(0, wrong.getComboCount());
        // Question 999 does not exist.
        assertError(call((s, c) -> repo.checkSelection(uid, "1", "999", c)), "题目不存在");

        RedEnvelope red = call((s, c) -> repo.getTenRedEnvelope(uid, c));
        // After sign-in, slot 0 has time 0 and slot 9 a positive time.
        assertEquals(1, red.getOpenCount());
        assertEquals(0L, (long) red.getTimes().get(0));
        assertTrue(red.getTimes().get(9) > 0);
        RedEnvelopeResult opened = data((s, c) -> repo.openRedEnvelope(uid, "1", c));
        assertEquals(0.06, opened.getAmount(), 1e-9);
        // Opening the same packet twice is refused.
        assertError(call((s, c) -> repo.openRedEnvelope(uid, "1", c)), "红包已领取");
        red = call((s, c) -> repo.getTenRedEnvelope(uid, c));
        // A claimed packet's slot then reads -1.
        assertEquals(-1L, (long) red.getTimes().get(0));
        // Watching an ad for packet 1 pays its 0.06 a second time.
        String doubled = data((s, c) -> repo.seeAdRedOrTask("1", "red", c));
        assertEquals("翻倍成功，奖励0.06元", doubled);

        // Task calls name no user: the token picks them.
        UnfinishedTasks tasks = call((s, c) -> repo.getUnFinishedUserTasks(c));
        assertEquals(3, tasks.getTasks().size());
        // Completing task 2 pays 0.1 and drops the unfinished list from 3 to 2. A second
        // completion is refused.
        String done = data((s, c) -> repo.completedTask("2", c));
        assertEquals("任务完成，奖励0.1元", done);
        assertError(call((s, c) -> repo.completedTask("2", c)), "任务已完成");
        tasks = call((s, c) -> repo.getUnFinishedUserTasks(c));
        assertEquals(2, tasks.getTasks().size());
        String ad = data((s, c) -> repo.seeAd(uid, c));
        assertEquals("观看成功，奖励0.05元", ad);

        LuckDrawInfo luck = call((s, c) -> repo.openLuckDraw(uid, c));
        // The draw may give a non-cash prize; only prize type "0" adds its amount to the expected
        // balance.
        double prize = "0".equals(luck.getPrizeType()) ? luck.getAmount() : 0;
        UserBean user = call((s, c) -> repo.getUserInfo(uid, c));
        // 0.51 answers + 0.06 red packet + 0.06 doubled + 0.1 task + 0.05 ad
        assertEquals(0.78 + prize, user.getMoney(), 1e-9);
        // Level 2 and 10 right answers follow from the level-up above.
        assertEquals("2", user.getLevel());
        assertEquals(10, user.getCorrectCount());
        assertEquals("1", user.getWithdrawChanceStatus());
        assertEquals("1", user.getWithdrawStatus());

        // The switches live on the shared server, so finally sets both back to true for later
        // tests even if the assert fails.
        SERVER.setSwitches(false, true);
        try {
            assertEquals(new SwitchInfo(false, true), call((s, c) -> repo.getSwitch(uid, c)));
        } finally {
            SERVER.setSwitches(true, true);
        }
        List<BulletScreen> bullets = call((s, c) -> repo.getBulletScreens(c));
        // The server returns six entries; the first must read as a withdrawal message with an
        // amount.
        assertEquals(6, bullets.size());
        assertTrue(bullets.get(0).getContent().matches("恭喜.+成功提现[0-9.]+元"));

        // Deletion comes last because the account is gone afterwards, and any call naming it gets
        // 用户不存在.
        String deleted = data((s, c) -> repo.deleteSelf(c));
        assertEquals("账号已注销", deleted);
        assertError(call((s, c) -> repo.getQuestion(uid, c)), "用户不存在");
    }

    @Test
    public void noServerGivesNull() throws Exception {
        // Port 1 on localhost, where no server is expected to listen. A new repository is built
        // after this URL is stored, instead of reusing repo.
        MMKV.defaultMMKV().encode(ServiceLocator.KEY_BASE_URL, "http://127.0.0.1:1/");
        AnswerRemoteRepository offline = new AnswerRemoteRepository();
        // A failed connection yields null here rather than an exception or an error ApiResult.
        assertNull(call((s, c) -> offline.getUserInfo("1", c)));
        assertNull(call((s, c) -> offline.checkSelection("1", "1", "1", c)));
    }
}
