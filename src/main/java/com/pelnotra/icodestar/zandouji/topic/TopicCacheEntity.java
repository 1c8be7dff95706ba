/*
 * Entity type passed to ContentCacheReader and FCache to key cached topic rows.
 */
package com.pelnotra.icodestar.zandouji.topic;

import com.pelnotra.icodestar.zandouji.db.CacheBase;


public class TopicCacheEntity extends CacheBase {
}
