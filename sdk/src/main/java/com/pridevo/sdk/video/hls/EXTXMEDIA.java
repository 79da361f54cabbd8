/*
 * Parses one #EXT-X-MEDIA line of a master playlist into text attributes and writes it back. The
 * constructor reads the attributes only when a CRLF follows the tag. Each attribute is found by
 * searching for its name and is cut at the next comma, or at the line end when no comma follows,
 * so values keep their quotes. description, which toString returns, writes TYPE and GROUP-ID
 * first, then each other attribute that was found in a fixed order, and ends the line with CRLF.
 */
package com.pridevo.sdk.video.hls;

public class EXTXMEDIA
{

   // parses one #EXT-X-MEDIA:TYPE=...,GROUP-ID=...,NAME=...,DEFAULT=...,AUTOSELECT=...,URI=... line
   public EXTXMEDIA( String mediaRecordMarker )
   {
      mediaRecordMarker = M3Utils.addHashAndCRLF( mediaRecordMarker );

      int start = mediaRecordMarker.indexOf( "#EXT-X-MEDIA:" );// start
                                                                // #EXT-X-MEDIA:
      if ( start > -1 )
      {
         // cut the type;TYPE=
         String allString = mediaRecordMarker.substring( start
               + "#EXT-X-MEDIA:".length( ) );
         // Without a CRLF after the tag no attribute is read and every field stays null.
         int end = allString.indexOf( "\r\n" );
         if ( end > -1 )
         {
            // cut the type
            int typeStart = allString.indexOf( "TYPE=" );
            if ( typeStart > -1 )
            {
               String type = allString.substring( typeStart
                     + "TYPE=".length( ) );
               int typeEnd = type.indexOf( "," );
               // A comma ends the value when there is one. CR is used only when TYPE is the last
               // attribute; for example "TYPE=AUDIO,GROUP-ID=..." gives AUDIO.
               int typeEndCRLF = type.indexOf( "\r" );

               if ( typeEnd > -1 )
               {
                  this.type = type.substring( 0, typeEnd );
               }
               else if ( typeEndCRLF > -1 )
               {
                  this.type = type.substring( 0, typeEndCRLF );
               }
            }

            // cut the groupID
            int groupIdStart = allString.indexOf( "GROUP-ID=" );
            if ( groupIdStart > -1 )
            {
               String groupID = allString.substring( groupIdStart
                     + "GROUP-ID=".length( ) );
               // GROUP-ID and NAME end at a comma, or at CR when they are the last attribute.
               int groupIdEnd = groupID.indexOf( "," );
               if ( groupIdEnd < 0 ) groupIdEnd = groupID.indexOf( "\r" );
               if ( groupIdEnd > -1 )
               {
                  // Quotes are kept: GROUP-ID="aud" is stored as the quoted text and written back
                  // the same way.
                  groupId = groupID.substring( 0, groupIdEnd );
               }
            }

            // display name
            int nameStart = allString.indexOf( "NAME=" );
            if ( nameStart > -1 )
            {
               String name = allString.substring( nameStart
                     + "NAME=".length( ) );
               int nameEnd = name.indexOf( "," );
               if ( nameEnd < 0 ) nameEnd = name.indexOf( "\r" );
               if ( nameEnd > -1 )
               {
                  this.name = name.substring( 0, nameEnd );
               }
            }

            // DEFAULT
            int isDefaultStart = allString.indexOf( "DEFAULT=" );
            if ( isDefaultStart > -1 )
            {
               String isDefault = allString.substring( isDefaultStart
                     + "DEFAULT=".length( ) );
               int isDefaultEnd = isDefault.indexOf( "\r\n" );
               // DEFAULT, AUTOSELECT, URI and LANGUAGE look for a comma first and fall back to the
               // CRLF, which marks the last attribute on the line.
               int isDefaultEndComma = isDefault.indexOf( "," );
               if ( isDefaultEndComma > -1 )
               {
                  // For example "DEFAULT=YES,AUTOSELECT=YES" gives YES here.
                  this.isDefault = isDefault.substring( 0, isDefaultEndComma );
               }
               else
                  if ( isDefaultEnd > -1 )
               {
                  this.isDefault = isDefault.substring( 0, isDefaultEnd );
               }
            }

            // AUTOSELECT
            int autoSelectStart = allString.indexOf( "AUTOSELECT=" );
            if ( autoSelectStart > -1 )
            {
               String autoSelect = allString.substring( autoSelectStart
                     + "AUTOSELECT=".length( ) );
               int autoSelectEnd = autoSelect.indexOf( "\r\n" );
               int autoSelectEndComma = autoSelect.indexOf( "," );
               if ( autoSelectEndComma > -1 )
               {
                  this.autoSelect = autoSelect.substring( 0, autoSelectEndComma );
               }
               else
                  if ( autoSelectEnd > -1 )
               {
                  this.autoSelect = autoSelect.substring( 0, autoSelectEnd );
               }
            }

            // URI
            int uriStart = allString.indexOf( "URI=" );
            if ( uriStart > -1 )
            {
               String uriStr = allString.substring( uriStart
                     + "URI=".length( ) );
               int uriEnd = uriStr.indexOf( "\r\n" );
               int uriEndComma = uriStr.indexOf( "," );
               // The first comma after URI= ends the value, so URI="a.m3u8",LANGUAGE="en" gives
               // the quoted a.m3u8.
               if ( uriEndComma > -1 )
               {
                  uri = uriStr.substring( 0, uriEndComma );
               }
               else
                  if ( uriEnd > -1 )
               {
                  uri = uriStr.substring( 0, uriEnd );
               }
            }

            // LANGUAGE
            int languageStart = allString.indexOf( "LANGUAGE=" );
            if ( languageStart > -1 )
            {
               String languageStr = allString.substring( languageStart
                     + "LANGUAGE=".length( ) );
               int languageEnd = languageStr.indexOf( "\r\n" );
               int languageEndComma = languageStr.indexOf( "," );
               if ( languageEndComma > -1 )
               {
                  language = languageStr.substring( 0, languageEndComma );
               }
               else
                  if ( languageEnd > -1 )
               {
                  language = languageStr.substring( 0, languageEnd );
               }
            }
         }// (end>-1)
      }
   }

   /**
    * TYPE and GROUP-ID are formatted whether or not they were parsed. The other attributes are
    * added only when non-null, so an attribute that was missing from the source is left out of the
    * output.
    */
   String description( )
   {
      String str = "";

      str += String.format( "%s%s%s%s%s%s", "#EXT-X-MEDIA:",
            "TYPE=", type, ",", "GROUP-ID=", groupId );

      if ( name != null )
      {
         str += String.format( "%s%s%s", ",", "NAME=", name );
      }

      if ( isDefault != null )
      {
         str += String.format( "%s%s%s", ",", "DEFAULT=", isDefault );
      }

      if ( autoSelect != null )
      {
         str += String.format( "%s%s%s", ",", "AUTOSELECT=",
               autoSelect );
      }

      if ( uri != null )
      {
         str += String.format( "%s%s%s", ",", "URI=", uri );
      }

      if ( language != null )
      {
         str += String.format( "%s%s%s", ",", "LANGUAGE=", language );
      }

      // Each rendition line ends with CRLF so EXTM3U can join them with an empty separator.
      str += "\r\n";
      return str;
   }

   // override toString
   @Override
   public String toString( )
   {
      // return the playlist text of this tag
      return description( );
   }

   /**
    * Holds the TYPE text up to its end, for example AUDIO. It is null when the attribute is
    * missing.
    */
   String type;

   // shared by different rendition
   String groupId;

   // for the audio name
   public String   name;

   // if the default rendition for the playback
   String isDefault;

   // if to select the audio track automatically
   String autoSelect;

   /**
    * Holds the rendition playlist URI with any quotes kept.
    */
   String uri;

   /**
    * Holds the LANGUAGE value with its quotes kept.
    */
   String language;
}
