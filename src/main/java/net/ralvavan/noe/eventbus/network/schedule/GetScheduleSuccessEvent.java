/*
 * Schedule success event carrying only the date string, not the loaded days.
 */
package net.ralvavan.noe.eventbus.network.schedule;

public class GetScheduleSuccessEvent {

    public final String date;

    public GetScheduleSuccessEvent(String date){
        this.date = date;
    }
}
