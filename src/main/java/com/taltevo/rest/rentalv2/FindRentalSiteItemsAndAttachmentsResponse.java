/*
 * Items and attachment settings for a site: AttachmentConfigDTO entries from the admin package,
 * and SiteItemDTO entries, the same type AddRentalBillItemCommand uses for its rental items.
 */
package com.taltevo.rest.rentalv2;

import com.taltevo.rest.rentalv2.admin.AttachmentConfigDTO;
import java.util.List;

public class FindRentalSiteItemsAndAttachmentsResponse {
    private List<AttachmentConfigDTO> attachments;
    private List<SiteItemDTO> siteItems;

    public List<AttachmentConfigDTO> getAttachments() {
        return attachments;
    }

    public List<SiteItemDTO> getSiteItems() {
        return siteItems;
    }
}
