/*
 * Sends the leave call for an enterprise and, once the result arrives, clears local state tied to
 * it. The constructors take the enterprise id from the command and set the entity type that keys
 * the cache entry. The group chat id must be set through setEnterpriseGroupId before the result
 * arrives, or no messages are removed. onBackgroundResult runs the cleanup in order: start a data
 * sync, remove the cached entity, then delete the group's message session.
 */
package com.taltevo.android.rest.contact;

import android.content.Context;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.message.client.MessageSession;
import com.taltevo.android.message.conversation.MessageSessionManager;
import com.taltevo.android.services.DataSync;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.enterprise.LeaveEnterpriseCommand;
import com.taltevo.rest.user.UserCurrentEntityType;

public class LeaveEnterpriseRequest extends RestRequestBase {

    /**
     * Defaults to the enterprise entity code; the three-argument constructor overrides it, and it
     * selects which entry EntityCache.delete removes.
     */
    private String entityType = UserCurrentEntityType.ENTERPRISE.getCode();

    private long enterpriseId;

    public LeaveEnterpriseRequest(Context context, LeaveEnterpriseCommand command) {
        super(context, command);

        setApi("/contact/leave");
        enterpriseId = command.getEnterpriseId();
    }
    public LeaveEnterpriseRequest(Context context, LeaveEnterpriseCommand command, String entityType) {
        super(context, command);

        setApi("/contact/leave");
        this.entityType = entityType;
        enterpriseId = command.getEnterpriseId();
    }

    public long getEnterpriseGroupId() {
        // An unset group id maps to 0, which deleteMessage treats as no group.
        return enterpriseGroupId == null ? 0L : enterpriseGroupId;
    }

    public void setEnterpriseGroupId(Long enterpriseGroupId) {
        this.enterpriseGroupId = enterpriseGroupId;
    }

    private Long enterpriseGroupId;

    @Override
    protected void onBackgroundResult(){
        super.onBackgroundResult();

        onLeaveSuccess();
    }

    public String getEntityType() {
        return entityType;
    }

    public long getEnterpriseId() {
        return enterpriseId;
    }


    private void deleteMessage(Long chatGroupId) {
        // Null or 0 means no chat group is known, so no session lookup happens.
        if (chatGroupId == null || chatGroupId == 0) {
            return;
        }

        MessageSessionManager sessionManager = TaltevoApp.getUserMessageApp().getMessageSessionManager();
        MessageSession groupSession = sessionManager.getGroupSession(chatGroupId);
        // A group with no session in the manager has no messages to delete.
        if (groupSession != null) {
            TaltevoApp.getUserMessageApp().deleteMessage(groupSession.getSessionIdentifier());
        }

    }

    public void onLeaveSuccess(){

        DataSync.startService(getContext(), 3);

        //delete entity cache
        EntityCache.delete(getContext(), entityType, ((LeaveEnterpriseCommand)getCommand()).getEnterpriseId());

        //delete message
        deleteMessage(enterpriseGroupId);

    }
}
