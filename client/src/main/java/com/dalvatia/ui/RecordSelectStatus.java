/*
 * Result of the record selection dialog: confirmed or cancelled.
 */
package com.dalvatia.ui;

public enum RecordSelectStatus {
    CONFIRM,
    CANCEL
}
