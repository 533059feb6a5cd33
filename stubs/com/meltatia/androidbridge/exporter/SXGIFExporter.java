/*
 * STAND-IN for the animation engine's GIF encoder, which is not rebuilt here. It writes a real
 * animated GIF of the given size with javax.imageio: the project's text in its colours, typed in
 * letter by letter, one frame at a time, reporting progress as the encoder does.
 */
package com.meltatia.androidbridge.exporter;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.meltatia.androidbridge.models.SXLegendProject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public class SXGIFExporter extends SXStandInExporter {

    private static final int FRAMES = 10;
    private static final int FRAME_DELAY_CENTISECONDS = 10;

    private final int width;
    private final int height;
    private final int loopCount;

    /**
     * @param loopCount times the animation repeats, 0 for ever
     */
    public SXGIFExporter(Listener listener, int width, int height, int loopCount) {
        super(listener);
        this.width = width;
        this.height = height;
        this.loopCount = loopCount;
    }

    @Override
    protected void write(String json, String outPath) throws Exception {
        SXLegendProject project = new Gson().fromJson(
                new JsonParser().parse(json).getAsJsonObject().get("project"), SXLegendProject.class);
        String text = project.getLegendText() != null ? project.getLegendText() : "";
        // Colours are equal by name; an unknown name draws in the first one
        int colorIndex = Arrays.asList(SXLegendProject.COLORS).indexOf(new SXLegendProject.LegendColor(project.color, 0, 0));
        SXLegendProject.LegendColor color = SXLegendProject.COLORS[Math.max(colorIndex, 0)];

        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(new File(outPath))) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int frame = 1; frame <= FRAMES && !isCancelled(); frame++) {
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(color.bgColor));
                g.fillRect(0, 0, width, height);
                g.setColor(new Color(color.fontColor));
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, height / 10)));
                String shown = text.substring(0, text.length() * frame / FRAMES);
                g.drawString(shown, (width - g.getFontMetrics().stringWidth(text)) / 2, height / 2);
                g.dispose();
                writer.writeToSequence(new IIOImage(image, null, frameMetadata(writer, image, frame == 1)), null);
                onProgress(frame / (double) FRAMES);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
    }

    private IIOMetadata frameMetadata(ImageWriter writer, BufferedImage image, boolean first) throws Exception {
        IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);
        String format = metadata.getNativeMetadataFormatName();
        IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);

        IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
        control.setAttribute("disposalMethod", "none");
        control.setAttribute("userInputFlag", "FALSE");
        control.setAttribute("transparentColorFlag", "FALSE");
        control.setAttribute("delayTime", Integer.toString(FRAME_DELAY_CENTISECONDS));
        control.setAttribute("transparentColorIndex", "0");
        root.appendChild(control);

        if (first) {
            // The NETSCAPE2.0 block makes the GIF repeat
            IIOMetadataNode extensions = new IIOMetadataNode("ApplicationExtensions");
            IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
            loop.setAttribute("applicationID", "NETSCAPE");
            loop.setAttribute("authenticationCode", "2.0");
            loop.setUserObject(new byte[]{1, (byte) (loopCount & 0xFF), (byte) ((loopCount >> 8) & 0xFF)});
            extensions.appendChild(loop);
            root.appendChild(extensions);
        }
        metadata.setFromTree(format, root);
        return metadata;
    }
}
