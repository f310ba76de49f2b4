/*
 * Splits one list into num new lists in three ways: round-robin, contiguous blocks, or uniformly
 * random placement. Each method reads the input with an iterator and never changes it. All three
 * get their empty target lists from createLists, which divides by num, so a num of zero throws
 * ArithmeticException.
 */
package com.ps.object;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ListSplitter
{
	public static final <T> List<List<T>> split(List<T> list, int num)
	{
		List<List<T>> result = createLists(num, list.size());
		
		Iterator<T> ldx = list.iterator();
		
		while(ldx.hasNext())
		{
			// One pass deals one element to each target list in turn, so [a,b,c,d,e] with num 2
			// gives [a,c,e] and [b,d].
			for(List<T> destlist : result)
			{
				if(ldx.hasNext())
					destlist.add(ldx.next());
			}
		}
		
		return(result);
	}
	
	public static final <T> List<List<T>> splitblock(List<T> list, int num)
	{
		List<List<T>> result = createLists(num, list.size());
		
		Iterator<T> idx = list.iterator();
		
		int blocksize = list.size() / num;
		// The block size is the size divided by num, rounded up. For 5 elements and num 4 the size
		// is 2, giving [a,b],[c,d],[e],[], so trailing lists may be empty.
		if(list.size() % num != 0)
			blocksize++;
		
		for(List<T> dest : result)
		{
			for(int i = 0; i < blocksize && idx.hasNext(); i++)
				dest.add(idx.next());
		}
		
		return(result);
	}
	
	public static final <T> List<List<T>> splitrandom(List<T> list, int num)
	{
		List<List<T>> result = createLists(num, list.size());
		
		Random rand = new Random();
		
		Iterator<T> idx = list.iterator();
		
		while(idx.hasNext())
			result.get(rand.nextInt(result.size())).add(idx.next());
		
		return(result);
	}
	
	private static <T> List<List<T>> createLists(int num, int elements)
	{
		List<List<T>> result = new ArrayList<List<T>>(num);
		for(int i = 0; i < num; i++)
			result.add(new ArrayList<T>(elements / num + 1));
		return(result);
	}
}
