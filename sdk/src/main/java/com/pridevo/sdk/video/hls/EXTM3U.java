/*
 * Parses the text of an HLS playlist into tag objects and rebuilds the text from them. The
 * constructor drops everything before the #EXTM3U header, keeps the rest in playlistContent, and
 * marks the playlist as a master when any #EXT-X-STREAM-INF: tag appears there. A master playlist
 * fills version, masterMedia and variantPlaylists. A media playlist fills version, targetDuration,
 * mediaSequence, the playlist-level key, media and endMarker. description, which toString returns,
 * writes these back in a fixed order with CRLF line endings, taking each line from the tag
 * object's own description, so lines that were not recognised are not kept.
 */
package com.pridevo.sdk.video.hls;

import android.text.TextUtils;

import com.pridevo.sdk.infra.VlcFactory;

import java.util.ArrayList;
import java.util.List;

public class EXTM3U
{

   /**
    * Holds the text after the #EXTM3U line. For a master playlist it is replaced by the same lines
    * without the version and #EXT-X-MEDIA lines, and the stream-inf entries are then cut from that
    * text.
    */
   private String                  playlistContent;

   // master and media playlists
   EXTXVERSION             version;

   // media
   EXTXTARGETDURATION      targetDuration;

   // media
   EXTXMEDIASEQUENCE       mediaSequence;

   // master - variant playlists,all
   public List<EXTXSTREAMINF>   variantPlaylists;

   // master -all
   public List<EXTXMEDIA>       masterMedia;

   // media for segments,all
   public List<EXTINF>          media;

   // #EXT-X-ENDLIST line, if any
   public String                endMarker  = null;

   // EXT-X-KEY is used in media playlist, not master playlist
   public EXTXKEY               key;

   /**
    * Only the constructor sets this, and it is false by default, so a playlist without any
    * #EXT-X-STREAM-INF: is parsed and written as a media playlist.
    */
   boolean                 master; // true for a master playlist

   public EXTM3U( String fileContents )
   {

      fileContents = M3Utils.addHashAndCRLF( fileContents );

      int start = fileContents.indexOf( "#EXTM3U" );// start with
                                                    // #EXTM3U
      if ( start > -1 )
      {
         String allString = fileContents.substring( start
               + "#EXTM3U".length( ) );
         int end = allString.indexOf( "\r\n" );
         if ( end > -1 )
         {
            // For "#EXTM3U\r\n#EXT-X-VERSION:3\r\n..." this keeps "#EXT-X-VERSION:3\r\n...". The
            // header line itself is dropped here and written again by description.
            playlistContent = allString.substring( end + "\r\n".length( ) );
         }
         if ( playlistContent.indexOf( "#EXT-X-STREAM-INF:" ) > -1 )
         {
            master = true;
         }

         if ( isMaster( ) )
         {
            // The pattern matches a CRLF pair, so each element is one line without its line end;
            // empty elements are passed over below.
            String[ ] preStreamInfos = playlistContent.split( "\\\r\n" );
            playlistContent = "";
            List<EXTXMEDIA> allAudioMediaInfos = new ArrayList<EXTXMEDIA>( );
            for ( int index = 0; index < preStreamInfos.length; index++ )
            {
               String eachLine = preStreamInfos[ index ];
               if ( eachLine.length( ) > 0 )
               {
                  if ( eachLine.startsWith( "#EXT-X-VERSION:" ) )
                  {
                     version = new EXTXVERSION( eachLine + "\r\n" );
                  }
                  else if ( eachLine.startsWith( "#EXT-X-MEDIA:" ) )
                  {
                     EXTXMEDIA audioMedia = new EXTXMEDIA( eachLine + "\r\n" );
                     allAudioMediaInfos.add( audioMedia );
                  }
                  else
                  {
                     // Every other line, including each stream-inf line and its URI line, is
                     // joined back with CRLF so the stream-inf entries can be cut out below.
                     if ( playlistContent.length( ) <= 0 )
                     {
                        playlistContent = eachLine + "\r\n";
                     }
                     else
                     {
                        playlistContent += eachLine + "\r\n";
                     }
                  }
               }// (eachLine.length()>0)
            }

            masterMedia = allAudioMediaInfos;
            // Each piece after the split is one stream-inf attribute line with its URI line; the
            // prefix is stripped by split and added back below. Other tags before the first
            // stream-inf are not taken along.
            String[ ] mediaStreamInfos = playlistContent.substring(
                  playlistContent.indexOf( "#EXT-X-STREAM-INF:" ) ).split( "#EXT-X-STREAM-INF:" );
            if ( mediaStreamInfos.length > 0 )
            {
               List<EXTXSTREAMINF> allMediaInfos = new ArrayList<EXTXSTREAMINF>( );
               for ( String streamInfo : mediaStreamInfos )
               {
                  // The piece before the first tag is empty because the text was cut to start at
                  // that tag, so it is passed over here.
                  if ( streamInfo.length( ) > 0 )
                  {
                     EXTXSTREAMINF streamInfoObj = new EXTXSTREAMINF(
                           "#EXT-X-STREAM-INF:" + streamInfo );
                     if ( streamInfoObj != null )
                     {
                        allMediaInfos.add( streamInfoObj );
                     }
                  }
               }
               variantPlaylists = allMediaInfos;

            }
         } // (isMaster())
         else
         {
            // Each line is matched by its tag prefix. The #EXTINF and #EXT-X-ENDLIST branches also
            // advance index themselves, in addition to the loop step.
            String[ ] variantInfos = playlistContent.split( "\\\r\n" );
            List<EXTINF> variants = new ArrayList<EXTINF>( );

            for ( int index = 0; index < variantInfos.length; index++ )
            {
               String eachLine = variantInfos[ index ];
               if ( eachLine.length( ) > 0 )
               {
                  if ( eachLine.startsWith( "#EXT-X-VERSION:" ) )
                  {
                     version = new EXTXVERSION( eachLine + "\r\n" );
                  }
                  else if ( eachLine.startsWith( "#EXT-X-TARGETDURATION:" ) )
                  {
                     targetDuration = new EXTXTARGETDURATION( eachLine + "\r\n" );
                  }
                  else if ( eachLine.startsWith( "#EXT-X-MEDIA-SEQUENCE:" ) )
                  {
                     mediaSequence = new EXTXMEDIASEQUENCE( eachLine + "\r\n" );
                  }
                  else if ( eachLine.startsWith( "#EXT-X-KEY:" ) )
                  {
                     EXTXKEY keyTag = new EXTXKEY( eachLine + "\r\n" );
                     // A key that comes after a segment is attached to the last segment, whose
                     // description writes it right after that segment's URI, so the key keeps its
                     // place ahead of the next segment. A later key after the same segment
                     // replaces it. A key before any segment becomes the playlist-level key.
                     if ( variants.size( ) > 0 )
                     {
                        EXTINF lastInf = variants.get( variants.size( ) - 1 );
                        lastInf.key = keyTag;
                     }
                     else
                     {
                        key = keyTag;
                     }
                  }
                  else if ( eachLine.startsWith( "#EXTINF:" ) )
                  {
                     // Consumes the next line that is no tag as the segment URI, passing over tags
                     // such as a byte range; an #EXTINF with no URI after it ends the list.
                     do
                     {
                        index++;
                     } while ( index < variantInfos.length && variantInfos[ index ].startsWith( "#" ) );
                     if ( index >= variantInfos.length )
                     {
                        break;
                     }
                     // Tag lines passed over between #EXTINF and its URI are not stored, so they
                     // are absent from description.
                     String nextLine = variantInfos[ index ];
                     // EXTINF reads the duration from the first line and takes the second line as
                     // its title, for example "#EXTINF:10,\r\nseg1.ts\r\n" gives duration 10 and
                     // title seg1.ts.
                     EXTINF variant = new EXTINF( eachLine + "\r\n" + nextLine
                           + "\r\n" );
                     variants.add( variant );
                  }
                  else if ( eachLine.startsWith( "#EXT-X-ENDLIST" ) )
                  {
                     index++;
                     // The marker is stored without CRLF, so description ends the playlist
                     // directly after this tag.
                     endMarker = eachLine;
                  }
                  else
                  {
                     // Any other line, such as a tag that is not handled here, is only logged and
                     // is not kept.
                     VlcFactory.getLogger( ).w( TAG,
                           "Not yet implemented! You're welcome to contribute! line:"
                                 + eachLine );
                  }
               }
            }

            media = variants;
         }

      }// start.i.e(#EXTM3U)
   }

   boolean isMaster( )
   {
      return master;
   }

   /**
    * Builds the text from the parsed objects only, not from the source text. TextUtils.join with
    * an empty separator concatenates each element's toString, which is its description ending in
    * CRLF.
    */
   public String description( )
   {
      String finalVariant = "#EXTM3U" + "\r\n";
      // Master order is header, version, all #EXT-X-MEDIA lines, then each stream-inf line with
      // its URI line.
      if ( isMaster( ) == true )
      {
         if ( version != null )
         {
            finalVariant += version.description( );
         }

         String allAudioStreamListInfs = TextUtils.join( "", masterMedia );
         if ( allAudioStreamListInfs.length( ) > 0 )
         {
            finalVariant += allAudioStreamListInfs;
         }

         String allStreamListInfs = TextUtils.join( "", variantPlaylists );
         if ( allStreamListInfs.length( ) > 0 )
         {
            finalVariant += allStreamListInfs;
         }
      }
      else
      {
         // Media order is header, version, target duration, sequence, playlist-level key, the
         // segments with their attached keys, then the end marker.
         String allPlaylistInfs = TextUtils.join( "", media );

         if ( ( version != null )
               && ( version.description( ).length( ) > 0 ) )
         {
            finalVariant += version.description( );
         }

         if ( ( targetDuration != null )
               && ( targetDuration.description( ).length( ) > 0 ) )
         {
            finalVariant += targetDuration.description( );
         }

         if ( ( mediaSequence != null )
               && ( mediaSequence.description( ).length( ) > 0 ) )
         {
            finalVariant += mediaSequence.description( );
         }

         // common key
         if ( ( key != null ) && ( key.description( ).length( ) > 0 ) )
         {
            finalVariant += key.description( );
         }

         // The end marker is written only when at least one segment was parsed.
         if ( allPlaylistInfs.length( ) > 0 )
         {
            finalVariant += allPlaylistInfs;
            if ( endMarker != null )
            {
               finalVariant += endMarker;
            }

         }
      }

      return finalVariant;
   }

   // override toString
   @Override
   public String toString( )
   {
      // return the playlist text
      return description( );
   }

   // logging tag
   private static final String TAG = null;
}
