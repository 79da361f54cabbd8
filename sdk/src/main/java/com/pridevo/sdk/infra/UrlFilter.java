/*
 * Decides for a URL whether it is valid to handle and whether a page load should still be
 * reported, using the whitelist and blacklist from VlcOptions. When the whitelist is non-empty,
 * one of its entries must match for the URL to be valid. An unmatched URL takes its page-load flag
 * from the whitelist page-load option. Only URLs that are still valid are checked against the
 * blacklist, where the first matching entry makes the URL invalid and supplies its own page-load
 * flag.
 */
package com.pridevo.sdk.infra;

import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.pridevo.sdk.EVlcWlType;
import com.pridevo.sdk.core.VlcOptions;
import com.pridevo.sdk.data.BlackListConfig;

import java.util.List;

public class UrlFilter {
  static String TAG = "URLFilter";

  public static class UrlFilterResult {
    public boolean sendPageload;
    public boolean validUrl;
  }
  
  public static UrlFilterResult check(String url) {
    UrlFilterResult res = new UrlFilterResult();
    res.sendPageload = true;
    res.validUrl = true;
    
    List<Pair<EVlcWlType, String>> whiteListConfig = VlcOptions.getWhitelistConfig();
    // A null or empty whitelist leaves the URL valid at this stage, with page loads reported.
    if (whiteListConfig != null && whiteListConfig.size() > 0) {
      boolean urlExistsInwhitelist = false;
      for (Pair<EVlcWlType, String> whiteListConfigItem : whiteListConfig) {
          if (isPatternFoundInURL(whiteListConfigItem.first, whiteListConfigItem.second, url)) {
            VlcFactory.getLogger().d(TAG,"found whitelist url:"+url);
            urlExistsInwhitelist = true;
            break;
          }
      }

      res.validUrl = urlExistsInwhitelist;

      if (!urlExistsInwhitelist) {
        res.sendPageload = VlcOptions.getWhitelistPageload();
      }
    }
    
    List<BlackListConfig> blackListConfig = VlcOptions.getBlacklistConfig();

    //if the url is not in whitelist, no need to go through blacklist. 
    if (blackListConfig != null && res.validUrl == true && blackListConfig.size() > 0) {
      for (BlackListConfig blackListConfigItem : blackListConfig) {
        if (isPatternFoundInURL(blackListConfigItem.mType, blackListConfigItem.mUrl, url)) {
          VlcFactory.getLogger().d(TAG, "ignoring blacklist url:"+url);
          res.validUrl = false;
          res.sendPageload = blackListConfigItem.mReportPL;
          break;
        }
      }
    }
    
    return res;
  }
      
  private static boolean isPatternFoundInURL(EVlcWlType patternType, String pattern, String url) {
    boolean match = false;

    try {
        switch (patternType) {
            case VlcWl_Prefix: {
              match = url.startsWith(pattern);
              break;
            }

            case VlcWl_Suffix: {
              match = url.endsWith(pattern);
              break;
            }
                        
            case VlcWl_FileExtension: {
              String ext = MimeTypeMap.getFileExtensionFromUrl(url);
              match = pattern.equalsIgnoreCase(ext);
              break;
            }

            case VlcWl_Regex: {
              match = url.matches(pattern);
              break;
            }

            default:
                break;
        }
    } catch (Throwable th) {
      VlcFactory.getLogger().w(TAG,
          "isPatternFoundInURL " + patternType + " pattern:" + pattern + " url:" + url);
      // don't throw exception
    }

    return match;

  }

}
