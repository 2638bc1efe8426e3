/*
 * Holds the RxManage key the update screen registers on for download events.
 */
package com.calsalio.version.lib.event;

public class HetVersionEvent {
    public final static String UPDATE_DOWNLOAD_EVENT = "het_event_update_download";
}
