/*
 * Holds ten fields copied from a SiteItemDTO in a class whose natural order reads only
 * defaultOrder, so site items can be sorted. toSiteItemsComparable copies each DTO and sorts the
 * copies in ascending defaultOrder. toSiteItemDTOs copies items back in their current order
 * without sorting, and the single-item converters map null to null.
 */
package com.taltevo.android.vendor.modual.resourcereservation;

import com.taltevo.rest.rentalv2.SiteItemDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SiteItemComparable implements Comparable<SiteItemComparable>{

	private Long id;

    private String itemName;

    private BigDecimal itemPrice;

    private Integer counts;

    private String imgUri;
    
    private String imgUrl;
    
    /**
     * The only field compareTo reads; null ranks before any number.
     */
    private Integer defaultOrder;
    
    private Byte itemType;

    private Integer soldCount;

    private String description;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
    
    public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public BigDecimal getItemPrice() {
		return itemPrice;
	}

	public void setItemPrice(BigDecimal itemPrice) {
		this.itemPrice = itemPrice;
	}

	public Integer getCounts() {
		return counts;
	}

	public void setCounts(Integer counts) {
		this.counts = counts;
	}

	public String getImgUri() {
		return imgUri;
	}

	public void setImgUri(String imgUri) {
		this.imgUri = imgUri;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public Integer getDefaultOrder() {
		return defaultOrder;
	}

	public void setDefaultOrder(Integer defaultOrder) {
		this.defaultOrder = defaultOrder;
	}

    public Byte getItemType() {
        return itemType;
    }

    public void setItemType(Byte itemType) {
        this.itemType = itemType;
    }

    public Integer getSoldCount() {
        return soldCount;
    }

    public void setSoldCount(Integer soldCount) {
        this.soldCount = soldCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Copies all ten fields one by one; a null DTO gives null.
     */
    public static SiteItemComparable toSiteItemComparable(SiteItemDTO dto) {
        if (dto == null) {
            return null;
        } else {
            SiteItemComparable item = new SiteItemComparable();
            item.setId(dto.getId());
            item.setItemName(dto.getItemName());
            item.setItemPrice(dto.getItemPrice());
            item.setCounts(dto.getCounts());
            item.setImgUri(dto.getImgUri());
            item.setImgUrl(dto.getImgUrl());
            item.setDefaultOrder(dto.getDefaultOrder());
            item.setItemType(dto.getItemType());
            item.setSoldCount(dto.getSoldCount());
            item.setDescription(dto.getDescription());
            return item;
        }
    }

    /**
     * A null list gives a new empty list; null DTOs become null entries that stay in the result.
     */
    public static ArrayList<SiteItemComparable> toSiteItemsComparable(List<SiteItemDTO> dtoList) {
        if (dtoList != null) {
            ArrayList<SiteItemComparable> items = new ArrayList<>();
            items.ensureCapacity(dtoList.size());

            for (SiteItemDTO dto : dtoList) {
                items.add(toSiteItemComparable(dto));
            }
            // Collections.sort is stable, so items with equal defaultOrder keep their incoming
            // order; the result ascends, so orders 3, null, 1 become null, 1, 3.
            Collections.sort(items, new Comparator<SiteItemComparable>() {
                @Override
                public int compare(SiteItemComparable left, SiteItemComparable right) {
                    // Null items are placed first here, because compareTo cannot be called on a
                    // null receiver.
                    if (left == null) {
                        return right == null ? 0 : -1;
                    }
                    return right == null ? 1 : left.compareTo(right);
                }
            });
            return items;
        }

        return new ArrayList<>();
    }

    /**
     * Reverse copy of all ten fields; a null item gives null.
     */
    public static SiteItemDTO toSiteItemDTO(SiteItemComparable item) {
        if (item == null) {
            return null;
        } else {
            SiteItemDTO dto = new SiteItemDTO();
            dto.setId(item.getId());
            dto.setItemName(item.getItemName());
            dto.setItemPrice(item.getItemPrice());
            dto.setCounts(item.getCounts());
            dto.setImgUri(item.getImgUri());
            dto.setImgUrl(item.getImgUrl());
            dto.setDefaultOrder(item.getDefaultOrder());
            dto.setItemType(item.getItemType());
            dto.setSoldCount(item.getSoldCount());
            dto.setDescription(item.getDescription());
            return dto;
        }
    }

    /**
     * Keeps the list order without sorting; a null list gives a new empty list.
     */
    public static List<SiteItemDTO> toSiteItemDTOs(List<SiteItemComparable> items) {
        if (items != null) {
            ArrayList<SiteItemDTO> dtoList = new ArrayList<>();
            dtoList.ensureCapacity(items.size());

            for (SiteItemComparable item : items) {
                dtoList.add(toSiteItemDTO(item));
            }

            return dtoList;
        }

        return new ArrayList<>();
    }

    @Override
    public int compareTo(SiteItemComparable right) {
        // A null argument compares as equal.
        if(right == null){
            return 0;
        }

        // null against 3 gives -1, 3 against null gives 1, and 2 against 5 uses Integer.compareTo,
        // which is negative.
        int compareLest = 0;
        if(this.getDefaultOrder() == null){
            compareLest = right.getDefaultOrder() == null ? 0 : -1;
        }else if(right.getDefaultOrder() == null){
            compareLest = 1;
        }else{
            compareLest = this.getDefaultOrder().compareTo(right.getDefaultOrder());
        }

        // Clamps the result to exactly -1, 0 or 1.
        if(compareLest > 0){
            return 1;
        }else if(compareLest < 0){
            return -1;
        }else {
            return 0;
        }
    }

}
