package com.dradanor.WAStickerapps.Interface;

/**
 * A list that filters its rows by a search text.
 */
public interface SerchingInterface {
    void SerchingQueryText(String text);
}
