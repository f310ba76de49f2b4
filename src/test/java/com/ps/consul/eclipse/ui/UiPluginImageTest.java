package com.ps.consul.eclipse.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.ToolConnector;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.consul.eclipse.ui.images.ComposeImageManager;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.imagetypevalueproviders.RestrictedItemTypeValueProvider;
import com.ps.consul.eclipse.ui.viewer.fm.ElementLabelProvider;
import com.ps.xml.ID;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.eclipse.swt.graphics.Image;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Element images and decorators from the UI plugin's image manager.
 */
public class UiPluginImageTest {

	@Rule
	public TemporaryFolder m_Tmp = new TemporaryFolder();

	private ToolConnector m_Connector = null;

	/**
	 * The host start leaves the connector listening to every later core connection.
	 */
	@After
	public void tearDown() {
		if (m_Connector != null) {
			m_Connector.removeConnectionListener(m_Connector);
		}
	}

	private static String url(String imageId) {
		return UiPlugin.getDefault().getImageManager().findImageUrl(imageId).toString();
	}

	@Test
	public void elementGetsItsImageAndDecoratedOneComposes() throws Exception {
		m_Connector = new ToolConnector(new File("stubs/core-server")); //$NON-NLS-1$
		m_Connector.init(null, null);
		IPVModel model = TestModels.readCar();
		IPVElement car = model.getElementWithID(new ID("e1")); //$NON-NLS-1$
		IPVElement radio = model.getElementWithID(new ID("e2")); //$NON-NLS-1$

		// an element has its feature icon, a property the value icon
		RestrictedItemTypeValueProvider types = RestrictedItemTypeValueProvider.getInstance();
		assertTrue(url(types.getValue(radio)).endsWith("/icons/feature/feature.gif")); //$NON-NLS-1$
		assertTrue(url(types.getValue(radio.getPropertyList().get(0))).endsWith("/icons/components/value.gif")); //$NON-NLS-1$
		assertTrue(url("REST_DECOR").endsWith("/icons/checks/rest_deco.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		// the restricted Radio gets the restriction decor over the same icon, composed once
		ElementLabelProvider lp = ElementLabelProvider.getGlobalInstance(false);
		Image decorated = lp.getImage(radio);
		assertEquals(16, decorated.getIconWidth());
		assertNotSame(lp.getImage(car), decorated);
		assertSame(decorated, lp.getImage(radio));
		// with the variation type, its icon stands left of the element icon
		Image withVariation = ElementLabelProvider.getGlobalInstance(true).getImage(radio);
		assertEquals(32, withVariation.getIconWidth());
		assertEquals(16, withVariation.getIconHeight());
	}

	@Test
	public void unknownIdGetsTheDefaultAndImageDirsServeTheirIds() throws Exception {
		ComposeImageManager im = UiPlugin.getDefault().getImageManager();
		assertFalse(im.hasImage("no:such:image")); //$NON-NLS-1$
		assertTrue(url("no:such:image").endsWith("/icons/feature/NA.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(16, im.getImage("no:such:image").getIconWidth()); //$NON-NLS-1$

		File img = new File(m_Tmp.getRoot(), "item_X_classification.gif"); //$NON-NLS-1$
		InputStream in = getClass().getResourceAsStream("/icons/ps.gif"); //$NON-NLS-1$
		try {
			Files.copy(in, img.toPath());
		} finally {
			in.close();
		}
		UiPlugin.getDefault().addImageDir(m_Tmp.getRoot());
		assertTrue(im.hasImage("item:X:classification")); //$NON-NLS-1$
		assertEquals(img.getCanonicalFile().toURI().getPath(), im.findImageUrl("item:X:classification").getPath()); //$NON-NLS-1$
	}
}
