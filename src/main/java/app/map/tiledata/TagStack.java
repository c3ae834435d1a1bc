/*
 * Tracks the chain of open element names during a SAX parse and joins the innermost ones into a
 * path key.
 */
package app.map.tiledata;

import java.util.Stack;

import app.util.AnimationGuard;

public class TagStack {
	public final Stack<String> tagStack = new Stack<String>();
	
	public TagStack() {
		// The empty bottom entry keeps the stack non-empty, so getPath(0) has an element to read
		// before any push.
		tagStack.add( "" );
	}
	
	public String getPath( int depth ) {
		final int topIndex = tagStack.size() - 1;
		
		if ( depth == 0 ) {
			AnimationGuard.checkIndex( topIndex, 0, tagStack.size() );
			return tagStack.elementAt( topIndex );
		}
		
		StringBuilder builder = new StringBuilder();
		
		// Joins the top depth+1 names from outer to inner with "___". With stack ["", "layer",
		// "name"], getPath(1) gives "layer___name"; a depth reaching past the bottom gives null.
		for ( int i = depth; i >= 0; --i ) {
			final int index = topIndex - i;
			
			if ( index < 0 ) {
				return null;
			}
			if ( index > topIndex ) {
				return null;
			}
			
			if ( builder.length() > 0 ) {
				builder.append( "___" );
			}
			builder.append( tagStack.elementAt( index ) );
		}
		
		return builder.toString();
	}
	
	public void pop() {
		tagStack.pop();
	}
	
	public void push( String elementName ) {
		tagStack.push( elementName );
	}
}
