/*
 * Converts reminder data between the REST DTO types and the app's bean types in both directions,
 * for single reminders, categories and share members and for lists of each. Each converter builds
 * a new target object and copies fields one by one through getters and setters. The list
 * converters turn a null list into null and otherwise produce one converted item per element, in
 * the same order. The two reset methods renumber defaultOrder on bean lists in place.
 */
package com.taltevo.android.oa.remind.helper;

import com.taltevo.android.oa.remind.bean.OARemindBean;
import com.taltevo.android.oa.remind.bean.OARemindCategoryBean;
import com.taltevo.android.oa.remind.bean.OARemindShareMemberBean;
import com.taltevo.rest.remind.RemindCategoryDTO;
import com.taltevo.rest.remind.RemindDTO;
import com.taltevo.rest.remind.ShareMemberDTO;

import java.util.ArrayList;
import java.util.List;

/**
 *  日程数据转换
 */
public class OARemindBeanConvertHelper {

    /**
     * 日程数据转换<br/>
     * RemindDTO => OARemindBean
     */
    public static OARemindBean transRemindDTO2Bean(RemindDTO dto) {
        // Copies nineteen fields onto a new bean. A null dto throws NullPointerException at the
        // first getter. A field added to either type must be added both here and in
        // transRemindBean2DTO, or that direction will not carry it.
        OARemindBean bean = new OARemindBean();
        bean.setId(dto.getId());
        bean.setContactName(dto.getContactName());
        bean.setOwnerUserId(dto.getOwnerUserId());
        bean.setPlanDescription(dto.getPlanDescription());
        bean.setPlanDate(dto.getPlanDate());
        bean.setRepeatType(dto.getRepeatType());
        bean.setRemindTypeId(dto.getRemindTypeId());
        bean.setRemindDisplayName(dto.getRemindDisplayName());
        bean.setRemindTime(dto.getRemindTime());
        bean.setRemindCategoryId(dto.getRemindCategoryId());
        bean.setDisplayCategoryName(dto.getDisplayCategoryName());
        bean.setDisplayColour(dto.getDisplayColour());
        bean.setStatus(dto.getStatus());
        // The share member list is handed over as the getter returns it. It is not run through the
        // share member converters below.
        bean.setShareToMembers(dto.getShareToMembers());
        bean.setShareCount(dto.getShareCount());
        bean.setShareShortDisplay(dto.getShareShortDisplay());
        bean.setTrackStatus(dto.getTrackStatus());
        bean.setTrackRemindId(dto.getTrackRemindId());
        bean.setDefaultOrder(dto.getDefaultOrder());
        return bean;
    }

    /**
     * 日程数据转换<br/>
     * RemindDTO => OARemindBean
     */
    public static List<OARemindBean> transRemindDTOList2BeanList(List<RemindDTO> list) {
        // A null list gives null rather than an empty list, so callers must null-check the result.
        // An empty list gives a new empty list. A null element throws inside transRemindDTO2Bean.
        List<OARemindBean> beanList = list == null ? null : new ArrayList<>();
        if (beanList != null) {
            for (RemindDTO dto: list) {
                OARemindBean bean = transRemindDTO2Bean(dto);
                beanList.add(bean);
            }
        }
        return beanList;
    }

    /**
     * 日程数据转换<br/>
     * OARemindBean => RemindDTO
     */
    public static RemindDTO transRemindBean2DTO(OARemindBean bean) {
        // Copies the same nineteen fields as transRemindDTO2Bean in the opposite direction, so the
        // two methods must change together.
        RemindDTO dto = new RemindDTO();
        dto.setId(bean.getId());
        dto.setContactName(bean.getContactName());
        dto.setOwnerUserId(bean.getOwnerUserId());
        dto.setPlanDescription(bean.getPlanDescription());
        dto.setPlanDate(bean.getPlanDate());
        dto.setRepeatType(bean.getRepeatType());
        dto.setRemindTypeId(bean.getRemindTypeId());
        dto.setRemindDisplayName(bean.getRemindDisplayName());
        dto.setRemindTime(bean.getRemindTime());
        dto.setRemindCategoryId(bean.getRemindCategoryId());
        dto.setDisplayCategoryName(bean.getDisplayCategoryName());
        dto.setDisplayColour(bean.getDisplayColour());
        dto.setStatus(bean.getStatus());
        dto.setShareToMembers(bean.getShareToMembers());
        dto.setShareCount(bean.getShareCount());
        dto.setShareShortDisplay(bean.getShareShortDisplay());
        dto.setTrackStatus(bean.getTrackStatus());
        dto.setTrackRemindId(bean.getTrackRemindId());
        dto.setDefaultOrder(bean.getDefaultOrder());
        return dto;
    }

    /**
     * 日程数据转换<br/>
     * OARemindBean => RemindDTO
     */
    public static List<RemindDTO> transRemindBeanList2DTOList(List<OARemindBean> list) {
        // Uses the same null contract as transRemindDTOList2BeanList: null in gives null out, and
        // empty in gives a new empty list.
        List<RemindDTO> dtoList = list == null ? null: new ArrayList<>();
        if (dtoList != null) {
            for (OARemindBean bean: list) {
                RemindDTO dto = transRemindBean2DTO(bean);
                dtoList.add(dto);
            }
        }
        return dtoList;
    }


    /**
     * 日程分类转换<br/>
     * RemindCategoryDTO => OARemindCategoryBean
     */
    public static OARemindCategoryBean transRemindCategoryDTO2Bean(RemindCategoryDTO dto) {
        // Copies six fields. A null dto throws NullPointerException.
        OARemindCategoryBean bean = new OARemindCategoryBean();
        bean.setId(dto.getId());
        bean.setName(dto.getName());
        bean.setColour(dto.getColour());
        bean.setDefaultOrder(dto.getDefaultOrder());
        bean.setShareToMembers(dto.getShareToMembers());
        bean.setShareShortDisplay(dto.getShareShortDisplay());
        return bean;
    }

    /**
     * 日程分类转换<br/>
     * RemindCategoryDTO => OARemindCategoryBean
     */
    public static List<OARemindCategoryBean> transRemindCategoryDTOList2BeanList(List<RemindCategoryDTO> list) {
        // Converts each element through transRemindCategoryDTO2Bean, keeping the list order. A
        // null list returns null.
        List<OARemindCategoryBean> beanList = list == null ? null : new ArrayList<>();
        if (beanList != null) {
            for (RemindCategoryDTO dto: list) {
                OARemindCategoryBean bean = transRemindCategoryDTO2Bean(dto);
                beanList.add(bean);
            }
        }
        return beanList;
    }

    /**
     * 日程分类转换<br/>
     * OARemindCategoryBean => RemindCategoryDTO
     */
    public static RemindCategoryDTO transRemindCategoryBean2DTO(OARemindCategoryBean bean) {
        // Copies the same six fields as transRemindCategoryDTO2Bean in reverse, so the two field
        // sets must stay aligned.
        RemindCategoryDTO dto = new RemindCategoryDTO();
        dto.setId(bean.getId());
        dto.setName(bean.getName());
        dto.setColour(bean.getColour());
        dto.setDefaultOrder(bean.getDefaultOrder());
        dto.setShareToMembers(bean.getShareToMembers());
        dto.setShareShortDisplay(bean.getShareShortDisplay());
        return dto;
    }

    /**
     * 日程分类转换<br/>
     * OARemindCategoryBean => RemindCategoryDTO
     */
    public static List<RemindCategoryDTO> transRemindCategoryBeanList2DTOList(List<OARemindCategoryBean> list) {
        List<RemindCategoryDTO> dtoList = list == null ? null : new ArrayList<>();
        if (dtoList != null) {
            for (OARemindCategoryBean bean: list) {
                RemindCategoryDTO dto = transRemindCategoryBean2DTO(bean);
                dtoList.add(dto);
            }
        }
        return dtoList;
    }


    /**
     * 日程分享成员转换<br/>
     * ShareMemberDTO => OARemindShareMemberBean
     */
    public static OARemindShareMemberBean transRemindShareMemberDTO2Bean(ShareMemberDTO dto) {
        // Copies four fields onto a new share member bean.
        OARemindShareMemberBean bean = new OARemindShareMemberBean();
        bean.setSourceId(dto.getSourceId());
        bean.setSourceName(dto.getSourceName());
        bean.setContactAvatar(dto.getContactAvatar());
        bean.setSourceType(dto.getSourceType());
        return bean;
    }

    /**
     * 日程分享成员转换<br/>
     * ShareMemberDTO => OARemindShareMemberBean
     */
    public static List<OARemindShareMemberBean> transRemindShareMemberDTOList2BeanList(List<ShareMemberDTO> list) {
        // Copies the same four fields as transRemindShareMemberDTO2Bean inline rather than calling
        // it. A field added there must also be added here.
        List<OARemindShareMemberBean> beanList = list == null ? null : new ArrayList<>();
        if (beanList != null) {
            for (ShareMemberDTO dto: list) {
                OARemindShareMemberBean bean = new OARemindShareMemberBean();
                bean.setSourceId(dto.getSourceId());
                bean.setSourceName(dto.getSourceName());
                bean.setContactAvatar(dto.getContactAvatar());
                bean.setSourceType(dto.getSourceType());
                beanList.add(bean);
            }
        }
        return beanList;
    }

    /**
     * 日程分享成员转换<br/>
     * OARemindShareMemberBean => ShareMemberDTO
     */
    public static ShareMemberDTO transRemindShareMemberBean2DTO(OARemindShareMemberBean bean) {
        ShareMemberDTO dto = new ShareMemberDTO();
        dto.setSourceId(bean.getSourceId());
        dto.setSourceName(bean.getSourceName());
        dto.setContactAvatar(bean.getContactAvatar());
        dto.setSourceType(bean.getSourceType());
        return dto;
    }

    /**
     * 日程分享成员转换<br/>
     * OARemindShareMemberBean => ShareMemberDTO
     */
    public static List<ShareMemberDTO> transRemindShareMemberBeanList2DTOList(List<OARemindShareMemberBean> list) {
        // Repeats the field copy of transRemindShareMemberBean2DTO inline, so the two must be kept
        // in step.
        List<ShareMemberDTO> dtoList = list == null ? null : new ArrayList<>();
        if (dtoList != null) {
            for (OARemindShareMemberBean bean: list) {
                ShareMemberDTO dto = new ShareMemberDTO();
                dto.setSourceId(bean.getSourceId());
                dto.setSourceName(bean.getSourceName());
                dto.setContactAvatar(bean.getContactAvatar());
                dto.setSourceType(bean.getSourceType());
                dtoList.add(dto);
            }
        }
        return dtoList;
    }


    /**
     *  重置分类顺序
     */
    public static void resetOARemindCategoryBeanOrder(List<OARemindCategoryBean> list) {
        // Numbers the items in descending order down the list: the first gets list.size() and the
        // last gets 1. For example, three categories get 3, 2, 1. The list is changed in place; a
        // null list throws, and an empty list is left unchanged.
        int order = list.size();
        for (OARemindCategoryBean bean: list) {
            bean.setDefaultOrder(order);
            order--;
        }
    }


    /**
     *  重置日程顺序
     */
    public static void resetOARemindBeanOrder(List<OARemindBean> list) {
        // Uses the same descending numbering as resetOARemindCategoryBeanOrder. For example, five
        // reminders get 5 down to 1 in list order.
        int order = list.size();
        for (OARemindBean bean: list) {
            bean.setDefaultOrder(order);
            order--;
        }
    }
}
