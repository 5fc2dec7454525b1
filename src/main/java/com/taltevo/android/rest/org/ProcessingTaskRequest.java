/*
 * Sends a processing task command to /ui/org/processingTask and writes the returned post into the
 * post cache through an async task. The task DTO given to the constructor supplies the entrance
 * privilege and option. These are copied into the post's embedded task JSON before caching.
 */
package com.taltevo.android.rest.org;

import android.content.Context;

import com.taltevo.android.cache.PostCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.organization.OrganizationTaskDTO;
import com.taltevo.rest.ui.organization.OrgProcessingTaskRestResponse;
import com.taltevo.rest.ui.organization.ProcessingTaskCommand;

public class ProcessingTaskRequest extends RestRequestBase {
    /**
     * This is the caller-supplied task whose entrance privilege and option overwrite those in the
     * server's embedded JSON; a null value skips that merge.
     */
    private OrganizationTaskDTO mOrganizationTaskDTO;

    public ProcessingTaskRequest(Context context, ProcessingTaskCommand cmd, OrganizationTaskDTO dto) {
        super(context, cmd);
        setApi("/ui/org/processingTask");
        setResponseClazz(OrgProcessingTaskRestResponse.class);
        mOrganizationTaskDTO = dto;
    }

    @Override
    protected void onBackgroundResult() {
        // The cache write is handed to a WeakAsyncTask through ThreadUtil, and its doInBackground
        // returns null, so no result is passed back.
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
            @Override
            protected Object doInBackground(Object ref, Object... params) {
                OrgProcessingTaskRestResponse response = (OrgProcessingTaskRestResponse) getRestResponse();
                PostDTO postDTO = response.getResponse();
                if (null != postDTO) {
                    // The embedded JSON is decoded, patched with the two fields and re-encoded; a
                    // null JSON or a null caller DTO leaves the post as received.
                    if (postDTO.getEmbeddedJson() != null && mOrganizationTaskDTO != null) {
                        OrganizationTaskDTO dto = GsonHelper.fromJson(postDTO.getEmbeddedJson(), OrganizationTaskDTO.class);
                        dto.setEntrancePrivilege(mOrganizationTaskDTO.getEntrancePrivilege());
                        dto.setOption(mOrganizationTaskDTO.getOption());
                        postDTO.setEmbeddedJson(GsonHelper.toJson(dto));
                    }
                    // The post is cached whether or not the merge happened.
                    PostCache.updateItem(ProcessingTaskRequest.this.getContext(), postDTO);
                }
                return null;
            }
        });
    }
}
