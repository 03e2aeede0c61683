/*
 * Converts a pack difficulty code between its number, its letter, its display name and its score
 * weight. Codes 1 to 4 map to the letters I, E, A and H and back, so toDifficultyLevel undoes
 * toDifficultyChar for each valid code.
 */
package app.book;

import app.advert.AppHost;
import app.advert.StringIds;

public abstract class PackDifficulty {
	
	public static char toDifficultyChar(int difficulty) {
		char flag;
		
		switch (difficulty) {
		case 1:
			flag = 'I';
			break;
		case 2:
			flag = 'E';
			break;
		case 3:
			flag = 'A';
			break;
		case 4:
			flag = 'H';
			break;
		// An unknown code is printed and returns the zero character.
		default:
			System.out.printf("MAJOR ERROR: Encountered an illegal pack difficulty type of %d\n", difficulty);
			flag = 0;
		}
		
		return flag;
	}
	
	
	public static int toDifficultyLevel(char difficulty) {
		int level;
		
		switch (difficulty) {
		case 'I':
			level = 1;
			break;
		case 'E':
			level = 2;
			break;
		case 'A':
			level = 3;
			break;
		case 'H':
			level = 4;
			break;
		// An unknown letter, including a lowercase one, is printed and returns -1.
		default:
			System.out.printf("MAJOR ERROR: Encountered an illegal pack difficulty type of %c\n", difficulty);
			level = -1;
		}
		
		return level;
	}
	
	public static String getDifficultyName(int type) {
		String name;
		
		switch (type) {
		case 1:
			name = AppHost.instance.getString(StringIds.difficultyIntermediate);
			break;
		case 2:
			name = AppHost.instance.getString(StringIds.difficultyEasy);
			break;
		case 3:
			name = AppHost.instance.getString(StringIds.difficultyAdvanced);
			break;
		case 4:
			name = AppHost.instance.getString(StringIds.difficultyHard);
			break;
		default:
			System.out.printf("MAJOR ERROR: Encountered an illegal pack difficulty type of %d\n", type);
			name = "";
		}
		
		return name;
	}

	/**
	 * The codes are not in difficulty order: easy (2) scores 2, intermediate (1) scores 3,
	 * advanced (3) scores 4 and hard (4) scores 7, and an unknown code scores 9.
	 */
	public static int getDifficultyScore(int difficulty) {
		int score;
		
		switch (difficulty) {
		case 1:
			score = 3;
			break;
		case 2:
			score = 2;
			break;
		case 3:
			score = 4;
			break;
		case 4:
			score = 7;
			break;
		default:
			System.out.printf("MAJOR ERROR: Encountered an illegal pack difficulty type of %d\n", difficulty);
			score = 9;
		}
		
		return score;
	}
}
