/*
 * Calls RadioApi and NetworkApi against the running backend at radio.api.url and checks the parsed
 * ResultModel values. It covers paging, top lists, search, genres, countries, podcast feeds and
 * account requests, and how HTTP and connection failures map to a status and message. The expected
 * counts depend on the backend's data file, so changing that file means changing these numbers.
 */
package unnamed;

import android.content.Context;

import com.zensarel.radiofmapp.model.PodCastModel;
import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.model.TopRadioModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.HashSet;

import static org.junit.Assert.*;

public class RadioApiTest extends TestBase {

    @Test
    public void listsPageByOffset() {
        Context c = context();
        HashSet<Long> ids = new HashSet<>();
        int[] sizes = new int[3];
        for (int i = 0; i < 3; i++) {
            // Offsets step by the page size, giving 0, 30 and 60, each with limit 30.
            ResultModel<RadioModel> page = RadioApi.getLiveRadios(c, i * 30, 30);
            assertTrue(page.isResultOk());
            sizes[i] = page.getListModels().size();
            for (RadioModel m : page.getListModels()) ids.add(m.getId());
        }
        // 70 stations split into 30, 30 and the remaining 10, and the id set confirms that no
        // station appears on two pages.
        assertArrayEquals(new int[]{30, 30, 10}, sizes);
        assertEquals(70, ids.size());
        TopRadioModel top = RadioApi.getTopRadios(c, 10).firstModel();
        // The backend puts the section's own status -1 and message inside the top response, and
        // the model is expected to keep these rather than the outer status 200.
        assertEquals(-1, top.getListEditorChoices().getStatus());
        assertEquals("Editor's Choice", top.getListEditorChoices().getMsg());
        // The limit of 10 caps each section of the top response.
        assertEquals(10, top.getListNewReleases().getListModels().size());
        assertEquals(14, RadioApi.getRadiosByTopType(c, "new_release", 0, 30).getListModels().size());
        assertEquals(7, RadioApi.searchRadios("amber", 0, 30).getListModels().size());
        assertEquals(6, RadioApi.getGenres().getListModels().size());
        assertEquals("XA", RadioApi.getCountries().firstModel().getCode());
    }

    @Test
    public void errorsGiveStatusNotOk() throws Exception {
        ResultModel<RadioModel> empty = RadioApi.searchRadios("no such station", 0, 30);
        // A search with no match still succeeds, just with an empty list.
        assertTrue(empty.isResultOk());
        assertTrue(empty.getListModels().isEmpty());
        String url = System.getProperty("radio.api.url");
        int closedPort;
        // Binding port 0 yields a free port, which is closed at once, so nothing is listening
        // there when it is used below.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            // API paths now resolve under /api/nothing/, which the backend answers with 404 and
            // "not found".
            System.setProperty("radio.api.url", url + "nothing/");
            ResultModel<?> result = RadioApi.getGenres();
            assertEquals(404, result.getStatus());
            assertEquals("not found", result.getMsg());
            // Replaces the API base with the podcast feed URL, so the request path lands after ?x=
            // and the reply is RSS XML, not JSON; the test expects that to give status 500 with an
            // empty message.
            System.setProperty("radio.api.url", url.replace("/api/", "/podcasts/1/feed.xml?x="));
            result = RadioApi.getGenres();
            assertEquals(500, result.getStatus());
            assertEquals("", result.getMsg());
            // Nothing listens on this port, so the connection fails; the test expects status 0 and
            // an empty list.
            System.setProperty("radio.api.url", "http://127.0.0.1:" + closedPort + "/api/");
            result = RadioApi.getLiveRadios(context(), 0, 30);
            assertEquals(0, result.getStatus());
            assertTrue(result.getListModels().isEmpty());
        } finally {
            // Restores the URL, since the system property is shared by every later test in the
            // JVM.
            System.setProperty("radio.api.url", url);
        }
    }

    @Test
    public void podcastFeedGivesEpisodes() {
        // With no query, the backend lists only podcasts flagged trending, and three are expected.
        ResultModel<PodCastModel> trending = RadioApi.getPodcasts(0, 30, true, null);
        assertEquals(3, trending.getListModels().size());
        assertEquals("Quiet Ledger", RadioApi.getPodcasts(0, 30, false, "ledger").firstModel().getName());
        PodCastModel podcast = trending.firstModel();
        // The episodes are read from the podcast's RSS feed.
        ResultModel<RadioModel> episodes = RadioApi.getPodcastEpisodes(podcast);
        assertEquals(3, episodes.getListModels().size());
        RadioModel first = episodes.firstModel();
        assertEquals(101, first.getId());
        assertEquals("Pilot", first.getName());
        assertEquals(5000, first.getDuration());
        assertTrue(first.getPath().endsWith("/episodes/101.wav"));
        // The feed's items carry no image of their own, so each episode is expected to take the
        // podcast's art.
        assertEquals(podcast.getArtWork(), first.getArtWork());
        assertTrue(first.isPodCast() && first.canDownload() && !first.isOfflineModel());
    }

    @Test
    public void accountRequests() throws Exception {
        Context c = context();
        // Sign-in creates the user on the backend; until then, favorite and account requests fail
        // with unknown user.
        assertTrue(NetworkApi.createSignInRequest("u1", "Ann", "ann@example.com", "").execute().isResultOk());
        // The later requests take only the context, so the user must be stored here before they
        // run.
        SettingManager.setUser(c, "u1", "Ann", "ann@example.com", "");
        // Adds radio 7 with type fav and value 1; the backend answers with that radio as the
        // single data element.
        ResultModel<?> fav = NetworkApi.createFavoriteRequest(c, 7, "fav", 1).execute();
        assertEquals(7, ((JSONObject) fav.firstModel()).getLong("id"));
        assertEquals(7, RadioApi.getCloudFavorites(c, 0, 30).firstModel().getId());
        assertTrue(NetworkApi.createReportRequest(c, 7).execute().isResultOk());
        assertTrue(NetworkApi.createDeleteAccountRequest(c).execute().isResultOk());
        // Deleting the account removes the user and their favorites on the backend, so listing
        // favorites now fails with unknown user.
        assertEquals("unknown user", RadioApi.getCloudFavorites(c, 0, 30).getMsg());
    }
}
