/*
 * Read-only contract summary: id, contract number, end date and the building and apartment name
 * pairs it covers.
 */
package com.taltevo.rest.contract;

import java.util.Date;
import java.util.List;

public class ContractDTO {
    private List<BuildingApartmentDTO> buildings;
    /**
     * java.util.Date is mutable, and the getter returns this same instance.
     */
    private Date contractEndDate;
    private String contractNumber;
    private Long id;

    public List<BuildingApartmentDTO> getBuildings() {
        return buildings;
    }

    public Date getContractEndDate() {
        return contractEndDate;
    }

    public String getContractNumber() {
        return contractNumber;
    }

    public Long getId() {
        return id;
    }
}
