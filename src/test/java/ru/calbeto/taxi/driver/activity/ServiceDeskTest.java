package ru.calbeto.taxi.driver.activity;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.calbeto.taxi.driver.AppHarness;
import ru.calbeto.taxi.driver.app.MessageItem;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceDeskTest {
    /**
     * The other fields are left as given; only field 80 matters to the HTTP calls here.
     */
    static final String SETTINGS = "on 1 1 10=z:0 11=z:1 13=b:0 14=d:0 16=z:0 17=z:0 18=z:0 20=b:60 22=h:0 80=s:127.0.0.1:$HTTP_PORT";

    @Test
    public void newTicketFromTheMenuRetriesCategoriesChecksTheTextAndSends() throws Exception {
        // There are two replies for /get_chain_categoryes, an error and then a list, so the screen
        // is only usable if it asks again after the error.
        try (AppHarness app = new AppHarness("driver", SETTINGS,
                "http /get_chain_categoryes ERROR=Сервис занят",
                "http /get_chain_categoryes 1=Оплата\\n2=Заказ",
                "http /new_chain_and_ticket OK=1")) {
            app.shows("Свободен");
            shadowOf(app.activity).clickMenuItem(R.id.menu__id_item__service_desk);
            ActivityController<SeviceDeskActivity> desk =
                    Robolectric.buildActivity(SeviceDeskActivity.class, shadowOf(app.activity).getNextStartedActivity()).setup();
            // Both conditions are required: the toast alone would pass even if the screen gave up
            // after the error.
            app.until("the retry after the error", () -> "Сервис занят".equals(ShadowToast.getTextOfLatestToast())
                    && app.server.log().stream().filter(l -> l.startsWith("http POST /get_chain_categoryes")).count() == 2);
            // The wheel becomes visible only once a load has succeeded.
            app.until("categories in the wheel", () -> desk.get().findViewById(R.id.topicSelector).isShown());

            // With an empty message, the click only shows the toast.
            desk.get().findViewById(R.id.btnSend).performClick();
            assertEquals("Введите сообщение", ShadowToast.getTextOfLatestToast());

            ((EditText) desk.get().findViewById(R.id.customMessage)).setText("Не работает\nтаксометр");
            desk.get().findViewById(R.id.btnSend).performClick();
            String sent = app.sent("http POST /new_chain_and_ticket");
            // A line break is sent as "#-#", and id_class=1 is the first category of the second
            // reply.
            assertTrue(sent, sent.contains("id_class=1\n") && sent.contains("message=Не работает#-#таксометр\n"));
            // The screen closes after the server's OK=1, which arrives asynchronously, so the test
            // waits for it.
            app.until("the screen closes", () -> desk.get().isFinishing());
            assertEquals("Сообщение отправлено", ShadowToast.getTextOfLatestToast());
            // The controller was built by hand, so it is destroyed here.
            desk.destroy();
        }
    }

    @Test
    public void repliesLoadNewOnTopAreMarkedReadAndTheCounterPollReloadsThem() throws Exception {
        try (AppHarness app = new AppHarness("driver", SETTINGS,
                "http /get_reply {\"result\":\"OK\",\"data\":{\"replies\":[{\"id\":7,\"message\":\"Где заказ?\",\"tickets\":[{\"id\":5,\"text\":\"Едет\"}]}]}}",
                "http /get_reply {\"result\":\"OK\",\"data\":{\"replies\":[{\"id\":8,\"message\":\"Спасибо\"}]}}",
                "http /reply_read {\"result\":\"OK\"}")) {
            app.shows("Свободен");
            shadowOf(app.activity).clickMenuItem(R.id.menu__id_item__service_desk_answers);
            ActivityController<SeviceDeskMessagesActivity> replies =
                    Robolectric.buildActivity(SeviceDeskMessagesActivity.class, shadowOf(app.activity).getNextStartedActivity()).setup();
            // Opening the list marks ticket 5, nested in reply 7, as read.
            assertTrue(app.sent("http POST /reply_read").contains("ticket=5\n"));
            // After the first load the counter goes out as zero.
            app.sent("recv 86 0=0x00000000");

            // Counter 3 pushed by the server triggers a second /get_reply load.
            app.server.send("86 0=i:3");
            app.until("the second load", () -> replies.get().repliesAdapter.getCount() == 3);
            // The second load's reply is item 0, ahead of the first load's entries, whose ticket
            // answer "Едет" follows at 1.
            assertEquals("Спасибо", ((MessageItem) replies.get().repliesAdapter.getItem(0)).content);
            assertEquals("Едет", ((MessageItem) replies.get().repliesAdapter.getItem(1)).content);
            // The screen reports the pushed counter 3 back.
            app.sent("recv 86 0=0x00000003");
            replies.destroy();
        }
    }
}
