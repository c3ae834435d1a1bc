/*
 * Holds tile server settings collected from a version document and turns them into per-host URL
 * lists. After the fields are filled, build checks them with validate, which also pads the host
 * list. It then derives a URL list for each recognised layer name, a fixed real-time list, and the
 * 256 and 512 path lists. Layer and path lists have one entry per host, in host order.
 */
package app.map.tiledata;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class VersionData {
	public static class LayerInfo {
		public String name;
		public String desc;
		public String baseLayer;
		public String format;
		public String legacyPath;
	}
	
	public final ArrayList<String> hosts =
			new ArrayList<String>( 4 );
	public String path256;
	public String path512;
	public String pathLegacy256;
	public String pathLegacy512;

	public String lastVersion;
	
	public final ArrayList<LayerInfo> layers =
		new ArrayList<LayerInfo>( 10 );
	
	public ArrayList<String> blVcHbUrls;
	public ArrayList<String> olStHbUrls;
	public ArrayList<String> blStBgUrls;
	public ArrayList<String> olBcHbUrls;
	public ArrayList<String> olPnRdUrls;
	public ArrayList<String> rtsUrls;
	

	public ArrayList<String> path256Urls;
	public ArrayList<String> path512Urls;
	
	public final ArrayList<String> buildUrls(
			LayerInfo layer, String mapPath ) {
		final ArrayList<String> list =
			new ArrayList<String>( hosts.size() );
		
		for ( int i = 0; i < hosts.size(); ++i ) {
			list.add(
					"http://"
					+ hosts.get( i )
					+ mapPath
					+ layer.legacyPath
					+ "/" );
		}
		
		return list;
	}
	
	public final ArrayList<String> buildPathUrls( String pathName ) {
		final ArrayList<String> list =
			new ArrayList<String>( hosts.size() );
		
		for ( int i = 0; i < hosts.size(); ++i ) {
			list.add(
					"http://"
					+ hosts.get( i )
					+ pathName
					+ "/"
					+ lastVersion );
		}
		
		return list;
	}
	
	public boolean build() {
		if ( validate() == false ) {  // 데이터 유효성 
			return false;
		}
		
		// Only the five listed layer names produce lists, all built from pathLegacy256. Other or
		// unnamed layers are skipped, and a repeated name overwrites the earlier list.
		for ( int i = 0; i < layers.size(); ++i ) {  // 타일 URL 생성 
			LayerInfo layer = layers.get( i );
			
			if ( layer.name == null ) {
				continue;
			} else if ( layer.name.equals( "bl_vc_hb" ) ) {
				blVcHbUrls = buildUrls( layer, pathLegacy256 );
			} else if ( layer.name.equals( "ol_st_hb" ) ) {
				olStHbUrls = buildUrls( layer, pathLegacy256 );
			} else if ( layer.name.equals( "bl_st_bg" ) ) {
				blStBgUrls = buildUrls( layer, pathLegacy256 );
			} else if ( layer.name.equals( "ol_bc_hb" ) ) {
				olBcHbUrls = buildUrls( layer, pathLegacy256 );
			} else if ( layer.name.equals( "ol_pn_rd" ) ) {
				olPnRdUrls = buildUrls( layer, pathLegacy256 );
			}
		}
		
		// The real-time list does not depend on hosts; it holds the same four fixed entries every
		// time.
		rtsUrls = defaultRtsUrls();
		
		path256Urls = buildPathUrls( path256 );
		path512Urls = buildPathUrls( path512 );
		
		return true;
	}
	
	public final ArrayList<String> defaultRtsUrls() {
		final ArrayList<String> list =
				new ArrayList<String>( hosts.size() );

		list.add( "http://rts1.tile.example/rts/wmts/" );
		list.add( "http://rts2.tile.example/rts/wmts/" );
		list.add( "http://rts3.tile.example/rts/wmts/" );
		list.add( "http://rts4.tile.example/rts/wmts/" );

		return list;
	}

	/**
	 * Missing hosts or an empty lastVersion fail validation, while missing path fields are only
	 * logged and validation still passes.
	 */
	public final boolean validate() {
		if ( hosts.size() < 1
				|| TextUtils.isEmpty( lastVersion ) ) {
			Log.e( "NMapVersionData",
					"hosts=" + hosts
					+ "lastVersion=" + lastVersion
					);
			return false;
		} else if ( TextUtils.isEmpty( path256 )
				|| TextUtils.isEmpty( path512 )
				|| TextUtils.isEmpty( pathLegacy256 ) ) {
			Log.e( "NMapVersionData",
					"path256=" + path256
					+ ", path512=" + path512
					+ "pathLegacy256=" + pathLegacy256
					+ ", pathLegacy512=" + pathLegacy512 );
		}
		
		// pad to at least four hosts by repeating the first one
		while ( hosts.size() < 4 ) {
			// Two hosts [a, b] become [a, b, a, a]; the check above guarantees that index 0
			// exists.
			hosts.add( hosts.get( 0 ) );
		}
		
		return true;
	}
}
