// Stand-in for the app's server, for tests and the start command only. Not part of the app.
package standin.server;

import com.google.gson.JsonObject;
import com.taltevo.rest.ui.user.SceneDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * A user account of the stand-in: phone, password digest as the app sends it, the profile fields
 * the app set (read back as UserInfo), the current community, and the scenes other parts add
 * (families, companies).
 */
public class Account {
    public final long id;
    public String phone;
    public String password;
    public final JsonObject profile = new JsonObject();
    public Long currentCommunityId;
    public final List<SceneDTO> scenes = new ArrayList<>();

    Account(long id, String phone) {
        this.id = id;
        this.phone = phone;
    }
}
