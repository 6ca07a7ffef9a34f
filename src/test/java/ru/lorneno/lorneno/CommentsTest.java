/*
 * Tests ListActivity in two modes. One is a comment thread for an event or place, where a
 * signed-in user can post a comment. The other is a check-in list of users, with the input hidden.
 * Each row is compared as its texts joined by "|", with dates built by day() relative to today.
 */
package ru.lorneno.lorneno;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import ru.lorneno.lorneno.views.ListActivity;

import static org.junit.Assert.assertEquals;

public class CommentsTest extends AppTestBase {

    /**
     * Puts the id under key and the title under titleKey, then waits for the list adapter, which
     * is set once the list has loaded.
     */
    static ListActivity open(String key, int id, String titleKey, String title) throws Exception {
        final ListActivity a = launch(ListActivity.class, intent(ListActivity.class).putExtra(key, id).putExtra(titleKey, title));
        waitFor(() -> list(a).getAdapter() != null);
        return a;
    }

    static ListView list(ListActivity a) {
        return (ListView) a.findViewById(R.id.list);
    }

    @Test
    public void listsThreadsAndPostsSignedIn() throws Exception {
        // Only the first two rows are compared; each row reads as text, then author and date.
        List<String> event = rows(list(open("eventId", 1, "title", "Вечер джаза")));
        assertEquals(Arrays.asList("Отличный состав, обязательно приду!|Анна Петрова, " + day(-1),
                "Билеты ещё есть?|Иван Смирнов, " + day(0)), event.subList(0, 2));

        signIn("Мария", "Комментова");
        ListActivity a = open("placeId", 3, "title", "Синяя птица");
        final ListView list = list(a);
        assertEquals("Комментарии: Синяя птица", a.getTitle().toString());
        final int before = list.getCount();
        assertEquals("Лучший джаз в городе.|Иван Смирнов, " + day(-2), rows(list).get(0));
        long posts = sent("comment-");
        EditText et = (EditText) a.findViewById(R.id.etMessage);
        // Whitespace-only text sent with the done action is not posted, only cleared. The request
        // count taken above rises by exactly one at the end, which proves it.
        et.setText("  \n ");
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("", et.getText().toString());
        et.setText("Ёлки, какой саксофон!");
        a.findViewById(R.id.ivSend).performClick();
        // The new comment is appended after the existing rows, signed with the name from signIn.
        waitFor(() -> list.getCount() == before + 1);
        assertEquals("Ёлки, какой саксофон!|Мария Комментова, " + day(0), rows(list).get(before));
        // The new row alone does not show that a request went out, so this waits for the logged
        // POST to comment-place.
        waitFor(() -> sent("POST http://api.townguide.example/api/v2.0/comment-place") > 0);
        assertEquals(posts + 1, sent("comment-"));
    }

    @Test
    public void checkinsListUsersWithoutInput() throws Exception {
        ListActivity a = open("checkinId", 1, "checkinTitle", "Вечер джаза");
        assertEquals("Отметки: Вечер джаза", a.getTitle().toString());
        assertEquals(Arrays.asList("Анна Петрова", "Иван Смирнов"), rows(list(a)));
        assertEquals(View.GONE, a.findViewById(R.id.etMessage).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ivSend).getVisibility());
    }
}
