/*
 * Maps a group's discriminator code to a default avatar drawable and a category label. Both
 * methods decode the code with GroupDiscriminator.fromCode. They fall back to the generic group
 * avatar, or the normal tag, when the DTO is null, the code is unknown, or the kind is neither
 * FAMILY nor ENTERPRISE.
 */
package com.taltevo.android.message.group;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupDiscriminator;

public class GroupChatUtils {

    public GroupChatUtils() {}

    /**
     * For example, a FAMILY group gets the family avatar, an ENTERPRISE group the corporation
     * avatar, and every other case keeps default_avatar_group.
     */
    public static int getGroupChatDefaultAvatarResId(GroupDTO groupDTO) {
        int defaultIconResId = R.drawable.default_avatar_group;
        if (groupDTO != null) {
            String discriminator = groupDTO.getDiscriminator();
            GroupDiscriminator gd = GroupDiscriminator.fromCode(discriminator);
            if (gd != null) {
                switch (gd) {
                    case FAMILY:
                        defaultIconResId = R.drawable.message_group_family_avatar_icon;
                        break;
                    // There is no default case, so any other enum value keeps the initial
                    // drawable.
                    case ENTERPRISE:
                        defaultIconResId = R.drawable.message_group_corporation_avatar_icon;
                }
            }
        }

        return defaultIconResId;
    }
    
    /**
     * Labels are read through the application context, so no activity is needed to call this.
     */
    public static String getGroupCategory(GroupDTO groupDTO) {
        String category = "";
        if (groupDTO != null) {
            String discriminator = groupDTO.getDiscriminator();
            GroupDiscriminator gd = GroupDiscriminator.fromCode(discriminator);
            if (gd != null) {
                switch (gd) {
                    case FAMILY:
                        category = TaltevoApp.getContext().getString(R.string.groupchat_tag_family);
                        break;
                    case ENTERPRISE:
                        category = TaltevoApp.getContext().getString(R.string.groupchat_tag_company);
                }
            }
        }
        // Any case that chose no label, including a null DTO or an unknown code, ends with the
        // normal group tag.
        if (Utils.isNullString(category)) {
            category = TaltevoApp.getContext().getString(R.string.groupchat_tag_normal);
        }
        
        return category;
    }
}
