package com.solnofen.dddispatch.utilities;

import java.util.Date;

/**
 * Objects should implement this to get callbacks for calendar header item click
 */
public interface DDCalendarItemClickListener {
    /**
     * Callbacks will notified when calendar header item is clicked.
     *
     * @param date Day is clicked in header
     */
    void onItemClicked(Date date);
}
