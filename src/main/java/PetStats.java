/**
 * Static state of the single pet, read and written by the canvas and by GameStateSaver. clampStats
 * keeps stats in 0..100 after decay, but actions can push them past 100 until the next clamp.
 */
public class PetStats {

    
	static int characterCount = 0;
	
	//This shows how great an action affect the pet stats
	// energy,hygiene,intelligence,fun,skill
	// one group per kind of action: sleep, wash, study, play, practice
	final static int actionEffects[][][][] = {{
			{{ 5, 0, 0, 0, 0},
			 { 7, 0, 0, 0, 0}},
		
			{{ 0, 10, 2, 0, 0},
			 { 0, 20, 4, 0, 0}},

			{{-2,-1,10, 1, 0},
			 {-3,-2,15, 2, 0}},

			{{-1, 0, 0,10, 0},
			 {-1, 0, 0,15, 0}},

			{{-5,-3,-2, 2,15},
			 {-5,-3,-5, 2,15}}
	}};


        /**
         * The 20 entries must match the 20-step loops in GameStateSaver.
         */
        static int[] history = new int[20];
	static boolean isStarted = false;
	static int stage = 0;
	static String[] petNames = {"NOOK"};
	static long birthTime = 0;  //birth time of the pet
	static long launchTime = System.currentTimeMillis();
	static int spare = 0;
	static boolean sick = false;
	static boolean starved = false;

	// tracking the action time(record the last time in milliseconds) of the pet, so when it doesn't happened anymore, update the status when player revisit
	static long lastSleepTime = 0;
	static long lastWashTime = 0;	
	static long lastPlayTime = 0;
	static long lastStudyTime = 0;
	static long lastPracticeTime = 0;

	//recording the current status
	static int energy = 0;
	static int hygiene = 0;
	static int fun = 0;
	static int intelligence = 0;
	static int skill = 0;

	static int lowEnergyCount = 0;
	static int lowHygieneCount = 0;
        
        static int ageStage = 0;
        static String ageText = null;
        static boolean ageChanged = false;

	/**
	 * Age is counted in game time: one real day (86400 s) is one month, and 2880 s is one day, so
	 * 30 days make a month. Example: 129600 s gives months 1 and days 45, shown as "0y 1m 15d".
	 */
	static void updateAge(){    

            long age = System.currentTimeMillis() - birthTime;
            age = age / 1000;

            int months = (int)age / 86400;

            long days = age / 2880;


            ageText = (months / 12) + "y " + (months % 12) + "m " + (int)(days % 30) + "d";
            ageChanged = false;

            // 146 months shows as "12y 2m". Each band moves only the previous band's stages (0-2
            // to 3-5, then 3-5 to 6-8), and a stage never moves back.
            if(months<14){ //0-13 months                
                 ageStage = 0;
            }else if(months<146){ // 14 months - 12 years                
                 ageStage = 1;

                 if(PetStats.stage == 0){
                     PetStats.stage = 3;
                 }else if(PetStats.stage == 1){
                     PetStats.stage = 4;
                 }else if(PetStats.stage == 2){
                     PetStats.stage = 5;
                 }              

            }else{ //12 years + 
                 ageStage = 2;

                 if(PetStats.stage == 3){
                     PetStats.stage = 6;
                 }else if(PetStats.stage == 4){
                     PetStats.stage = 7;
                 }else if(PetStats.stage == 5){
                     PetStats.stage = 8;
                 }
            }	

	}

	//decay the pet's stats based on the time passed since each action
	static void applyDecay() {
            // The first clamp makes decay start from 0..100 when actions have raised a stat past
            // 100.
            clampStats(); // clamp stats

            long currentTime = System.currentTimeMillis(); // get current time in milliseconds

            // if more than 8 hours since last sleep, 8 hours = (60 * 60) * 8 = 28,800 seconds
            int sleeps = (int) ((currentTime - lastSleepTime) / 1000) / 28800; // calculate how many times to decrement energy
            // Only whole periods count: 17 hours since the last sleep is 61200 / 28800 = 2, so
            // energy drops by 20.
            energy = energy - (sleeps * 10); // decrements another 10 energy for each missed sleep
            // The pet starves either when 3 or more periods are missed in one call with energy at
            // 0, or when energy is at 0 on more than 3 decaying calls. Only sleep resets
            // lowEnergyCount.
            if (sleeps >= 3) // if missed 3 successive sleep times
            {
                    if (energy <= 0) // if energy falls to 0
                            starved = true; // pet is now starved
            }
            if (sleeps > 0) // if pet didn't sleep on time
            {
                    // The time is reset to now rather than advanced by whole periods, so the rest
                    // of a period (about 1 hour in the example) is dropped.
                    lastSleepTime = currentTime; // update the last sleep time
                    if (energy <= 0) // if pet has no energy
                    {
                            lowEnergyCount++; // increment low energy counter
                            if (lowEnergyCount > 3) // if energy has been at 0 more than 3 times
                                            starved = true; // pet is now starved
                    }
                }

            // if pet didn't wash for 12 hours, 12 hours = (60 * 60) * 12 = 43200 seconds
            int washes = (int) ((currentTime - lastWashTime) / 1000) / 43200; // calculate how many times to decrement cleanliness
            hygiene = hygiene - (washes * 12); // decrements another 12 hygiene for each missed wash
            // The pet gets sick either when 2 or more washes are missed in one call with hygiene
            // at 0, or when hygiene is at 0 on more than 2 decaying calls. Only wash resets
            // lowHygieneCount.
            if (washes >= 2) // if pet missed at least two baths
            {
                    if (hygiene <= 0) // if hygiene falls to 0
                            sick = true; // pet is now sick
            }
            if (washes > 0) // if pet didn't wash on time
            {
                    lastWashTime = currentTime; // update the last wash time
                    if (hygiene <= 0) // if pet needs a bath
                    {
                            lowHygieneCount++; // increment low hygiene counter
                            if (lowHygieneCount > 2) // if hygiene has been at 0 more than 2 times
                                            sick = true; // pet is now sick
                    }
            }

            // if pet missed 4 hours of fun, 4 hours = (60 * 60) * 4 = 14400 seconds
            int playTime = (int) ((currentTime - PetStats.lastPlayTime) / 1000) / 14400; // calculate how much time passed
            fun = fun - (playTime * 10); // decrement 10 fun for every missed 4 hours
            if (playTime > 0) // if pet didn't have enough fun
                    PetStats.lastPlayTime = currentTime; // update the last playtime

            // if pet needs to study, 6 hours = (60 * 60) * 6 = 21600
            int studyTime = (int) ((currentTime - PetStats.lastStudyTime) / 1000) / 21600; // calculate how much time missed
            intelligence = intelligence - (studyTime * 3); // decrement three intelligence for every missed 6 hours
            if (studyTime > 0) // if pet didn't study enough
                    PetStats.lastStudyTime = currentTime; // update the last study time

            // if pet needs to practice, 12 hours = (60 * 60) * 12 = 43200
            int practiceTime = (int) ((currentTime - PetStats.lastPracticeTime) / 1000) / 43200; // calculate how much time missed
            skill = skill - (practiceTime * 5); // decrement five skill for every missed 12 hours
            if (practiceTime > 0) // if pet didn't practice enough
                    PetStats.lastPracticeTime = currentTime; // update the last practice time

            // The starved and sick checks above see the unclamped values, and this clamp restores
            // the 0..100 range.
            clampStats(); //clamp stats
	}
        //Check if the pet's stats went past their limit. If it did, clamp it to either 0 or 100
	static void clampStats() {
            if (energy < 0) energy = 0;
            else if (energy > 100) energy = 100;
            if (hygiene < 0) hygiene = 0;
            else if (hygiene > 100) hygiene = 100;
            if (intelligence < 0) intelligence = 0;
            else if (intelligence > 100) intelligence = 100;
            if (fun < 0) fun = 0;
            else if (fun > 100) fun = 100;
            if (skill < 0) skill = 0;
            else if (skill > 100) skill = 100;
    }

	//all the actions that the pet can do, return false when the related stat is already above 100
	static boolean sleep(int action) {
            // action must be 0 or 1, selecting the first or second row of its kind in
            // actionEffects. [0][0] is sleep, [0][1] wash, [0][2] study, [0][3] play and [0][4]
            // practice.
            boolean isSuccess = true;

            // After a clamp, energy is at most 100, so this refuses only when an earlier action
            // went past 100 before the next clamp, e.g. 98 + 7 = 105.
            if (energy > 100) // if pet hasn't lower energy
                    isSuccess = false; // sleeping will have no effect
            else // pet has slept
            {
                    lowEnergyCount = 0; // reset low energy counter
                    lastSleepTime = System.currentTimeMillis(); // update time slept
                    // update the parameters depending on values in actionEffects array
                    energy += actionEffects[0][0][action][0];
                    hygiene += actionEffects[0][0][action][1];
                    intelligence += actionEffects[0][0][action][2];
                    fun += actionEffects[0][0][action][3];
                    skill += actionEffects[0][0][action][4];
            }

            return (isSuccess);
    }

	static boolean wash(int action) {
            boolean isSuccess = true;

            if (hygiene > 100) // if pet hasn't lower hygiene
                    isSuccess = false; // wash will have no effect
           else // pet has washed
            {
                    lowHygieneCount = 0;		
                    lastWashTime = System.currentTimeMillis(); // update time washed

                    // update the parameters depending on values in actionEffects array
                    energy += actionEffects[0][1][action][0];
                    hygiene += actionEffects[0][1][action][1];
                    intelligence += actionEffects[0][1][action][2];
                    fun += actionEffects[0][1][action][3];
                    skill += actionEffects[0][1][action][4];
            }

            return (isSuccess);
    }

	static boolean study(int action) {
            boolean isSuccess = true;

            if (intelligence > 100) // if pet hasn't lower intelligence
                    isSuccess = false; // studying will have no effect
            else // pet has studied
            {
                    lastStudyTime = System.currentTimeMillis(); // update time studied

                    // update the parameters depending on values in actionEffects array
                    energy += actionEffects[0][2][action][0];
                    hygiene += actionEffects[0][2][action][1];
                    intelligence += actionEffects[0][2][action][2];
                    fun += actionEffects[0][2][action][3];
                    skill += actionEffects[0][2][action][4];
            }

            return (isSuccess);
    }

	static boolean play(int action) {
            boolean isSuccess = true;

            if (fun > 100) // if pet hasn't lower fun
                    isSuccess = false; // playing will have no effect
            else // pet has played
            {
                    lastPlayTime = System.currentTimeMillis(); // update time played

                    // update the parameters depending on values in actionEffects array
                    energy += actionEffects[0][3][action][0];
                    hygiene += actionEffects[0][3][action][1];
                    intelligence += actionEffects[0][3][action][2];
                    fun += actionEffects[0][3][action][3];
                    skill += actionEffects[0][3][action][4];
            }

            return (isSuccess);
    }

	static boolean practice(int action) {
            boolean isSuccess = true;
            if (skill > 100) // if pet hasn't lower skill
                    isSuccess = false; // practicing will have no effect
            else // pet has practiced
            {
                    lastPracticeTime = System.currentTimeMillis(); // update time practiced

                    // update the parameters depending on values in actionEffects array
                    energy += actionEffects[0][4][action][0];
                    hygiene += actionEffects[0][4][action][1];
                    intelligence += actionEffects[0][4][action][2];
                    fun += actionEffects[0][4][action][3];
                    skill += actionEffects[0][4][action][4];
            }

            return (isSuccess);
	}
        
    static int baseCount(){            
	return 0;
    }

    /**
     * baseCount returns 0, so this only lifts a negative characterCount to 0.
     */
    static void recordCharacters(){
        final int BASE_CHARACTERS = baseCount();

        if(characterCount < BASE_CHARACTERS){
            characterCount = BASE_CHARACTERS;
        }

    }        
}
