package app.review;

import app.config.Licenses;
import app.config.Sources;
import app.settings.UrlBuilder;
import app.hangman.ui.Component;
import app.popup.ChoicePopup;
import app.survey.NameItAnswer;

public class LicenseDialog extends ChoicePopup {

    private NameItAnswer license;

    public LicenseDialog(Component parent) {
        super(parent, 1, true, false, null);
        this.setListener(new LicenseLinkListener());
        this.setItemLabel(0, "View License");
    }
    
    /**
     * Changes the flags of the answer it is given for indices 3, 6, 7, 8 and 9; any other index
     * keeps its current flags. For example, index 7 gets flags 18, and the license line then shows
     * Licenses.getLicenseName(18).
     */
    public void showLicense(NameItAnswer license) { 
        this.license = license;
        StringBuffer buffer = new StringBuffer();
        String copyright;
        String player;
        // A null license gives an empty owner and an empty source, and it hides both the license
        // line and the item.
        if(license == null) {
            player = "";
        } else if(license.getIndex() == 4) {
            player = "Examplesoft";
        } else if(license.getIndex() == 6) {
            player = "StoryBlocks";
        } else {
            player = license.getDescription();
        }
        String url;
        if(license != null) {
            if(license.getIndex() == 3) {
                license.setFlags((byte)16);
            } else if(license.getIndex() == 6) {
                license.setFlags((byte)19);
            } else if(license.getIndex() == 7) {
                license.setFlags((byte)18);
            } else if(license.getIndex() == 8) {
                license.setFlags((byte)20);
            } else if(license.getIndex() == 9) {
                license.setFlags((byte)21);
            }
        }
        boolean link = false;
        buffer.append("<B><UL>Copyright Information</UL></B>\n");
        buffer.append("<B>Owner:</B> " + player + "\n");
        copyright = license != null?Sources.getName(license.getIndex()):"";
        buffer.append("<B>Source:</B> " + copyright + "\n");
        // Index 4 never gets a license line or a visible link item, even though its owner text is
        // filled in.
        link = license != null && license.getIndex() != 4;
        if(link) {
            url = Licenses.getLicenseName(license.getFlags());
            buffer.append("<B>License:</B> ");
            buffer.append(url);
            buffer.append("\n");
        }
        setText(buffer.toString());
        setItemVisible(0, link);
            
    }

    
    private class LicenseLinkListener implements ChoicePopup.SelectionListener{

        @Override
        public void onItemSelected(int index) {
            // Nothing happens when the flags are 0. So an index outside the mapped set, whose
            // flags are still 0, shows the item but opens no URL.
            if(index == 0 && license != null && license.getFlags() != 0) {
                String url = Licenses.getLicenseUrl(license.getFlags());
                UrlBuilder.open(url, "weltevia_web_site");
            }
        }
        
    }
    
}
