/*
 * Contract for a list of Item subtypes that is cleared, filled from string maps and processed by
 * index range.
 */
package cz.dratemex.laradio.service;

import cz.dratemex.laradio.framework.Item;

import java.util.Map;

interface ListHandler<T extends Item> {

    Class<T> getDataType();

    boolean processList(boolean isUpdate, int startIndex, int count, Map<String, String> headers);

    void clear();

    void add(Map<String, String> list);
}
