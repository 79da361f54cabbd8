/*
 * Kinds of match rule a whitelist entry can use, each paired with a pattern string.
 */
package com.pridevo.sdk;

public enum EVlcWlType {
    VlcWl_Prefix,
    VlcWl_Regex,
    VlcWl_FileExtension,
    VlcWl_Suffix
}
