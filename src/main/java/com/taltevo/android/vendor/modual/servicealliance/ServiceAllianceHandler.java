/*
 * Builds and sends the service alliance REST calls: topics, categories, enterprise lists, display
 * mode, custom request templates and custom request submission. Each public method fills a
 * command, wraps it in its request class, tags it with an id from ServiceAllianceConstant,
 * registers this object as the callback and passes request.call() to the inherited call(). Results
 * come back through the RestCallback methods. Completion and errors are forwarded to the inherited
 * onComplete and onError, and state changes go to the abstract onStateChanged, so a subclass tells
 * calls apart by request id.
 */
package com.taltevo.android.vendor.modual.servicealliance;

import android.app.Activity;

import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.vendor.modual.servicealliance.rest.AddCustomRequest;
import com.taltevo.android.vendor.modual.servicealliance.rest.GetCustomRequestTemplateRequest;
import com.taltevo.android.vendor.modual.servicealliance.rest.GetServiceAllianceDisplayModeRequest;
import com.taltevo.android.vendor.modual.servicealliance.rest.GetServiceAllianceRequest;
import com.taltevo.android.vendor.modual.servicealliance.rest.ListServiceAllianceCategoriesRequest;
import com.taltevo.android.vendor.modual.servicealliance.rest.ListServiceAllianceEnterpriseRequest;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.AddRequestCommand;
import com.taltevo.rest.user.GetCustomRequestTemplateCommand;
import com.taltevo.rest.user.RequestAttachmentsDTO;
import com.taltevo.rest.yellowPage.GetServiceAllianceCommand;
import com.taltevo.rest.yellowPage.GetServiceAllianceDisplayModeCommand;
import com.taltevo.rest.yellowPage.GetServiceAllianceEnterpriseListCommand;
import com.taltevo.rest.yellowPage.ListServiceAllianceCategoriesCommand;

import java.util.List;

/**
 * Abstract because a subclass must supply onStateChanged. It also receives the forwarded
 * completion and error callbacks for every request this handler starts.
 */
public abstract class ServiceAllianceHandler extends RequestHandler implements RestCallback {
    /**
     * The activity is kept so that each request class can be built with it as its context.
     */
    private final Activity mContext;

    public ServiceAllianceHandler(Activity context){
        super(context);
        this.mContext = context;
    }

    /**
     * Owner type is fixed to "community" and owner id comes from the current community in
     * EntityHelper, so the caller only chooses the type.
     */
    public void getYellowPageTopic(long type){

        GetServiceAllianceCommand cmd = new GetServiceAllianceCommand();
        cmd.setOwnerType("community");
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setType(type);

        GetServiceAllianceRequest request = new GetServiceAllianceRequest(mContext, cmd);
        // The id and callback are set before call(), so the response can be matched back through
        // this handler.
        request.setId(ServiceAllianceConstant.REST_YELLOW_PAGE_TOPIC);
        request.setRestCallback(this);
        call(request.call());
    }


    /**
     * Fetches categories under the given parent. The parent id is passed through unchanged.
     */
    public void listCategories(Long parentId) {
        ListServiceAllianceCategoriesCommand cmd = new ListServiceAllianceCategoriesCommand();
        cmd.setParentId(parentId);
        ListServiceAllianceCategoriesRequest request = new ListServiceAllianceCategoriesRequest(mContext, cmd);
        request.setId(ServiceAllianceConstant.REST_CATEGORIES);
        request.setRestCallback(this);
        call(request.call());
    }


    /**
     * 获取社区服务列表
     * @param ownerId
     * @param ownerType
     * @param parentId
     * @param categoryId
     * @param type
     * @param nextPageAnchor
     * @param pageSize
     */
    public void getServiceAllianceEnterpriseList(Long ownerId, String ownerType, Long parentId, Long categoryId, Long type, Long nextPageAnchor, Integer pageSize){
        GetServiceAllianceEnterpriseListCommand cmd = new GetServiceAllianceEnterpriseListCommand();
        cmd.setOwnerId(ownerId);
        cmd.setOwnerType(ownerType);
        cmd.setParentId(parentId);
        // A categoryId of 0 leaves the command's category unset. Any other value is copied onto
        // the command.
        if(categoryId != 0) {
            cmd.setCategoryId(categoryId);
        }
        cmd.setType(type);
        // The paging anchor and page size are copied only when given, so null leaves the command's
        // own values untouched.
        if(nextPageAnchor != null) {
            cmd.setNextPageAnchor(nextPageAnchor);
        }
        if(pageSize != null) {
            cmd.setPageSize(pageSize);
        }
        ListServiceAllianceEnterpriseRequest request = new ListServiceAllianceEnterpriseRequest(mContext, cmd);
        request.setId(ServiceAllianceConstant.LIST_SERVICE_ALLIANCE_ENTERPRISE_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * 获取社区服务列表显示样式
     * @param parentId
     */
    public void getServiceAllianceDisplayMode(Long parentId){
        GetServiceAllianceDisplayModeCommand cmd = new GetServiceAllianceDisplayModeCommand();
        cmd.setParentId(parentId);
        GetServiceAllianceDisplayModeRequest request = new GetServiceAllianceDisplayModeRequest(mContext, cmd);
        request.setId(ServiceAllianceConstant.GET_SERVICE_ALLIANCE_DISPLAY_MODE_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * 提交自定义需求
     * */
    public void addCustomRequest(String requestJson, String templateType, String ownerType, Long ownerId, Long type, Long categoryId,
                                 Long creatorOrganizationId, Long serviceAllianceId, List<RequestAttachmentsDTO> attachments){
        // Every argument is copied onto the command as given, with no checks, including the
        // attachment list.
        AddRequestCommand cmd = new AddRequestCommand();
        cmd.setRequestJson(requestJson);
        cmd.setTemplateType(templateType);
        cmd.setOwnerType(ownerType);
        cmd.setOwnerId(ownerId);
        cmd.setType(type);
        cmd.setCategoryId(categoryId);
        cmd.setCreatorOrganizationId(creatorOrganizationId);
        cmd.setServiceAllianceId(serviceAllianceId);
        cmd.setAttachments(attachments);
        AddCustomRequest request = new AddCustomRequest(mContext, cmd);
        request.setId(ServiceAllianceConstant.REQUEST_ADD_CUSTOM_REQUEST_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**获取自定义需求模板*/
    public void getCustomRequestTemplate(String templateType){
        // The template type is the only input. The response is tagged with
        // REQUEST_GET_CUSTOM_REQUEST_TEMPLATE_ID.
        GetCustomRequestTemplateCommand cmd = new GetCustomRequestTemplateCommand();
        cmd.setTemplateType(templateType);
        GetCustomRequestTemplateRequest request = new GetCustomRequestTemplateRequest(mContext, cmd);
        request.setId(ServiceAllianceConstant.REQUEST_GET_CUSTOM_REQUEST_TEMPLATE_ID);
        request.setRestCallback(this);
        call(request.call());
    }

    /**
     * Receives every state change of the requests started here, forwarded from onRestStateChanged.
     */
    public abstract void onStateChanged(RestRequestBase request, RestRequestBase.RestState state);

    /**
     * Always returns true after forwarding to onComplete, whatever onComplete does.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        onComplete(request, response);
        return true;
    }

    /**
     * Unlike completion, the error result is whatever onError returns.
     */
    @Override
    public boolean onRestError(RestRequestBase request, int error, String message) {
        return onError(request, error, message);
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {
        onStateChanged(request, restState);
    }
}
