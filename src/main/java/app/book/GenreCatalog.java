/*
 * Builds the genre picker list and its stored selection, and maps genre codes to display names.
 * loadGenres returns a cached SettingsValue for each variant, rebuilding it when none exists or
 * when the app settings id is 33. Each build replaces the shared genreBuilder, fills it in display
 * order and sizes it for the screen before wrapping it with the selection key. The filtered
 * variant adds foreign words and society and leaves out general.
 */
package app.book;

import app.advert.AppHost;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.settings.Settings;
import app.settings.GameSettings;
import app.settings.MultiSelectList;
import app.settings.SettingsValue;

public abstract class GenreCatalog {
	/**
	 * Shared by both variants, so it holds whichever list was built last.
	 */
	private static MultiSelectList genreBuilder;
	/**
	 * Cached results of loadGenres, one per variant; null until first built.
	 */
	public static SettingsValue genres, filteredGenres;
	
	public static SettingsValue loadGenres(boolean filtered, int key, GameSettings settings) {
		// A cached value is reused except when the app settings id is 33, which rebuilds the list
		// on every call.
		if (Settings.getAppSettings().id != 33 && (filtered ? filteredGenres != null: genres != null))
			return filtered ? filteredGenres : genres;
		
		genreBuilder = new MultiSelectList();
		// Each entry pairs a name string, the genre code that getGenreName maps back, and an image
		// path.
		genreBuilder.addCodeItem(StringIds.genreArchitecture, 15, "genre/architecture.jpg");
		genreBuilder.addCodeItem(StringIds.genreArt, 1, "genre/art.jpg");
		genreBuilder.addCodeItem(StringIds.genreEntertainment, 2, "genre/entertainment.jpg");
		genreBuilder.addCodeItem(StringIds.genreFashion, 16, "genre/fashion.jpg");
		genreBuilder.addCodeItem(StringIds.genreFoodDrink, 17, "genre/food&drink.jpg");
	
		if (filtered)
			genreBuilder.addCodeItem(StringIds.genreForeignWords, 13, "genre/foreign_word.jpg");
	
		if (!filtered)
			genreBuilder.addCodeItem(StringIds.genreGeneral, 18, "base/help.png");
	
		genreBuilder.addCodeItem(StringIds.genreGeography, 3, "genre/geography.jpg");
		genreBuilder.addCodeItem(StringIds.genreHistory, 4, "genre/history.jpg");
		genreBuilder.addCodeItem(StringIds.genreHousehold, 19, "genre/household.jpg");
		genreBuilder.addCodeItem(StringIds.genreLeisure, 20, "genre/leisure.jpg");
		genreBuilder.addCodeItem(StringIds.genreLiterature, 6, "genre/literature.jpg");
		genreBuilder.addCodeItem(StringIds.genreMilitary, 7, "genre/military.jpg");
		genreBuilder.addCodeItem(StringIds.genreMusic, 8, "genre/music.jpg");
		genreBuilder.addCodeItem(StringIds.genreNature, 9, "genre/nature.jpg");
		genreBuilder.addCodeItem(StringIds.genrePolitics, 10, "genre/politics.jpg");
		genreBuilder.addCodeItem(StringIds.genreScience, 11, "genre/science.jpg");
		
		if (filtered)
			genreBuilder.addCodeItem(StringIds.genreSociety, 21, "genre/society.jpg");
		
		genreBuilder.addCodeItem(StringIds.genreSport, 12, "genre/sport.jpg");
		genreBuilder.addCodeItem(StringIds.genreTransport, 22, "genre/transport.jpg");

		// Must run after genreBuilder is replaced, since the scaling is applied to it.
		applyScreenScale(AppHost.instance.getDisplay());
		
		if (filtered) {
			// Both variants use this same key under the given settings' prefix, so with the same
			// settings they read and write one stored selection.
			String s = settings.getPrefix() + "preferences.selectedGenres";
			filteredGenres = new SettingsValue(key, s, genreBuilder);
			return filteredGenres;
		}
			
		genres = new SettingsValue(key, settings.getPrefix() + "preferences.selectedGenres", genreBuilder);		
		return genres;
	}
	
	public static MultiSelectList getGenreBuilder() {
		return genreBuilder;
	}
	
	public static String getGenreName(int code) {
		String name;
		
		switch (code) {
		case 1:
			name = AppHost.instance.getString(StringIds.genreArt);
			break;
		case 2:
			name = AppHost.instance.getString(StringIds.genreEntertainment);
			break;
		case 3:
			name = AppHost.instance.getString(StringIds.genreGeography);
			break;
		case 4:
			name = AppHost.instance.getString(StringIds.genreHistory);
			break;
		case 5:
			name = AppHost.instance.getString(StringIds.genreMathematics);
			break;
		case 6:
			name = AppHost.instance.getString(StringIds.genreLiterature);
			break;
		case 7:
			name = AppHost.instance.getString(StringIds.genreMilitary);
			break;
		case 8:
			name = AppHost.instance.getString(StringIds.genreMusic);
			break;
		case 9:
			name = AppHost.instance.getString(StringIds.genreNature);
			break;
		case 10:
			name = AppHost.instance.getString(StringIds.genrePolitics);
			break;
		case 11:
			name = AppHost.instance.getString(StringIds.genreScience);
			break;
		case 12:
			name = AppHost.instance.getString(StringIds.genreSport);
			break;
		case 13:
			name = AppHost.instance.getString(StringIds.genreForeignWords);
			break;
		case 14:
			name = AppHost.instance.getString(StringIds.genreVocabulary);
			break;	
		case 15:
			name = AppHost.instance.getString(StringIds.genreArchitecture);
			break;	
		case 16:
			name = AppHost.instance.getString(StringIds.genreFashion);
			break;
		case 17:
			name = AppHost.instance.getString(StringIds.genreFoodDrink);
			break;
		case 18:
			name = AppHost.instance.getString(StringIds.genreGeneral);
			break;	
		case 19:
			name = AppHost.instance.getString(StringIds.genreHousehold);
			break;
		case 20:
			name = AppHost.instance.getString(StringIds.genreLeisure);
			break;
		case 21:
			name = AppHost.instance.getString(StringIds.genreSociety);
			break;
		case 22:
			name = AppHost.instance.getString(StringIds.genreTransport);
			break;	
		default:
			name = "TODO";
		}
		
		return name;
	}
	
	public static void applyScreenScale(DeviceInfo info) {
		// Two columns upright and three in landscape on every device.
		genreBuilder.setColumns(2);
		
		info.getOrientation();
		genreBuilder.setLandscapeColumns(3);
		
		// Small phones shrink the items to 0.8, large phones grow them to 1.25 and both tablet
		// sizes to 2.5; other sizes keep the builder's existing scale.
		switch (info.screenSize) {
		case SMALL_PHONE:
			genreBuilder.setScale(0.8); 
			break;
		case LARGE_PHONE:
			genreBuilder.setScale(1.25);
			break;
		case SMALL_TABLET:
			genreBuilder.setScale(2.5);
			break;
		case LARGE_TABLET:
			genreBuilder.setScale(2.5);
			break;
		default:
		}
	}
}
