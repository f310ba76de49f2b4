/*
 * Pairs a semaphore release in finishedParse with an acquire in synchronize, so a caller can wait
 * on result parsing.
 */
package com.ps.consul.eclipse.core.evaluate;

import com.ps.object.Semaphore;
import com.ps.object.SemaphoreFactory;

public class ResultParseListener implements IResultParseListener 
{

	Semaphore m_Semaphore = SemaphoreFactory.createSemaphore();
	public ResultParseListener(){
		
	}
	
	@Override
	public void finishedParse(IVariantResult result) 
	{
		m_Semaphore.release();
	}

	public void synchronize()
	{
		m_Semaphore.acquire();
	}
	
}
