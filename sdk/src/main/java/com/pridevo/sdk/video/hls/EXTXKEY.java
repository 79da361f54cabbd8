package com.pridevo.sdk.video.hls;

/**
 * Parsed #EXT-X-KEY tag; method is NONE or AES128, and any other method string maps to NONE.
 */
public class EXTXKEY
{
   static final int NONE      = 0;
   static final int AES128    = 1;

   int              method;

   // where the key is
   public String    URI;

   String           IV;

   public EXTXKEY( String keyRecordMarker )
   {
      keyRecordMarker = M3Utils.addHashAndCRLF( keyRecordMarker );

      int start = keyRecordMarker.indexOf( "#EXT-X-KEY:" );// start
                                                              // #EXT-X-KEY:
      if ( start > -1 )
      {
         String allString = keyRecordMarker
               .substring( start + "#EXT-X-KEY:".length( ) );
         // cut the method
         int methodStart = allString.indexOf( "METHOD=" );
         if ( methodStart > -1 )
         {
            String methodStr = allString
                  .substring( methodStart + "METHOD=".length( ) );
            // METHOD ends at a comma, or at CR when it is the last attribute.
            int methodEnd = methodStr.indexOf( "," );
            if ( methodEnd < 0 ) methodEnd = methodStr.indexOf( "\r" );
            if ( methodEnd > -1 )
            {
               methodStr = methodStr.substring( 0, methodEnd );
               if ( methodStr.equals( "AES-128" ) )
               {
                  method = AES128;
               }
               else if ( methodStr.equals( "NONE" ) )
               {
                  method = NONE;
               }
               else
               {
                  // unknown methods fall back to NONE
                  method = NONE;
               }
            }

         }

         // cut the URI
         int URIStart = allString.indexOf( "URI=" );
         if ( URIStart > -1 )
         {
            // A quoted URI ends at its closing quote, so a comma inside it is kept; an unquoted one
            // at the first comma.
            String uri = allString.substring( URIStart + "URI="
                  .length( ) );
            int uriEnd = uri.startsWith( "\"" ) ? uri.indexOf( "\"", 1 ) + 1 : uri.indexOf( "," );
            if ( uriEnd > -1 )
            {
               URI = uri.substring( 0, uriEnd );
               // strip the quotes
               URI = URI.replace( "\"", "" );
            }
            else
            {
               uriEnd = uri.indexOf( "\r\n" );

               if ( uriEnd > -1 )
               {
                  URI = uri.substring( 0, uriEnd );
                  // strip the quotes
                  URI = URI.replace( "\"", "" );
               }
            }
         }

         // cut the IV
         int ivStart = allString.indexOf( "IV=" );
         if ( ivStart > -1 )
         {
            String iv = allString
                  .substring( ivStart + "IV=".length( ) );
            // IV is taken to the line end, so it must be the last attribute, or the rest of the
            // line is kept with it.
            int ivEnd = iv.indexOf( "\r\n" );
            if ( ivEnd > -1 )
            {
               IV = iv.substring( 0, ivEnd );
            }
         }
         else
         {
            IV = null;
         }
      }

   }

   /**
    * Only AES-128 output carries URI and IV; with NONE everything but the method is dropped.
    */
   public String description( )
   {
      if ( method == AES128 )
      {
         if ( IV != null )
         {
            // The URI is always written in quotes, since parsing strips the quotes; IV is written
            // as parsed.
            return String.format( "%s%s%s%s%s\"%s\"%s%s%s%s",
                  "#EXT-X-KEY:", "METHOD=",
                  ( method == AES128 ) ? "AES-128"
                        : "NONE", ",", "URI=", URI, ",",
                  "IV=", IV, "\r\n" );
         }
         else
         {
            return String.format( "%s%s%s%s%s\"%s\"%s", "#EXT-X-KEY:",
                  "METHOD=", ( method == AES128 ) ? "AES-128"
                        : "NONE", ",", "URI=", URI,
                  "\r\n" );
         }
      }
      else
      {
         return String.format( "%s%s%s%s", "#EXT-X-KEY:",
               "METHOD=", "NONE", "\r\n" );
      }

   }

   // override toString
   @Override
   public String toString( )
   {
      // return the playlist text of this tag
      return description( );
   }
}
