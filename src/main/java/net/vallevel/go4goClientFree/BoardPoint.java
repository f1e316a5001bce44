/*
 * Holds a mutable column and row for a board point, with value equality on both fields, and
 * renders it either as a two-letter SGF coordinate or as a letter-and-number label.
 */
package net.vallevel.go4goClientFree;

public class BoardPoint {
	public int column;
	public int row;
	
	public BoardPoint(int x, int y) {
		this.column = x;
		this.row = y;
	}
	
	public String toSgfCoordinate() {
		// Adds 97, the code of 'a', to each index, so column 2 and row 3 give "cd".
		return String.valueOf((char)(column+97)) + String.valueOf((char)(row+97));
	}
	
	@Override
	public boolean equals(Object compareObject) {
		if (!(compareObject instanceof BoardPoint)) {
			return false;
		}
		else {
			BoardPoint compPoint = (BoardPoint) compareObject;
			return (compPoint.column == this.column && compPoint.row == this.row);
		}
	}
	
	@Override
	public int hashCode() {
		// Distinct for every row below 100, so equal points share a hash and unequal ones rarely
		// collide.
		return this.column * 100 + this.row;
	}
	
	@Override
	public String toString() {	  
		if (this.column == 19 && this.row == 19) {
			return "Pass";
		}
		else {
			// Columns 0 to 7 give A to H, and later columns skip one letter, so column 8 gives J;
			// the row is counted down from 19, so row 0 gives 19.
			Character xLabel = (char)((this.column <= 7) ? (this.column+65) : (this.column+66));
		  return (xLabel.toString() + Integer.toString(19-this.row) );
		}
	}
}
