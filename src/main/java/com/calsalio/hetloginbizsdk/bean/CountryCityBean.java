/*
 * Tree of region data: a region id owns a list of partitions, and each partition has an id, a name
 * and its own list of ProvincesBean. There are getters and setters only. Lists are stored and
 * returned by reference, so a caller's later changes to a list show through, and they stay null
 * until set.
 */
package com.calsalio.hetloginbizsdk.bean;

import java.util.List;

public class CountryCityBean {

    private int regionId;
    private List<PartitionsEntity> partitions;

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public List<PartitionsEntity> getPartitions() {
        return partitions;
    }

    public void setPartitions(List<PartitionsEntity> partitions) {
        this.partitions = partitions;
    }

    /**
     * Static nested, so it can be created without a CountryCityBean instance.
     */
    public static class PartitionsEntity {

        private int partitionId;
        private String partitionName;
        private List<ProvincesBean> provinces;

        public int getPartitionId() {
            return partitionId;
        }

        public void setPartitionId(int partitionId) {
            this.partitionId = partitionId;
        }

        public String getPartitionName() {
            return partitionName;
        }

        public void setPartitionName(String partitionName) {
            this.partitionName = partitionName;
        }

        public List<ProvincesBean> getProvinces() {
            return provinces;
        }

        public void setProvinces(List<ProvincesBean> provinces) {
            this.provinces = provinces;
        }
    }
}
