/*
 * Builds a town as a part container at distance 300 holding houses, a church, a cinema, a town
 * hall, a school and two flag parts. Every child except the town hall is created at distance 310.
 * Each building is kept in a public field and made visible right after it is added.
 */
package n.f.i.a.c.town;

import app.gl.landscapes.builtin.city.hall.TownHall;
import app.gl.stage.scene.landscape.view.PartContainer;

import yo.lib.gl.effects.flag.FlagPart;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

public class TownLandscape extends PartContainer {
	public ThirdHouse thirdHouse;
	public SecondHouse secondHouse;
	public School school;
	public Church church;
	public TownHall townHall;
	public FirstHouse firstHouse;
	public Cinema cinema;

	public TownLandscape(String id) {
		super(id);
		setDistance(300.0F);
		FirstHouse firstHouse = new FirstHouse("second_line_house_1", 310.0F);
		this.firstHouse = firstHouse;
		add(firstHouse);
		this.firstHouse.setVisible(true);
		Church church = new Church("church", 310.0F);
		this.church = church;
		add(this.church);
		this.church.setVisible(true);
		Cinema cinema = new Cinema("cinema", 310.0F);
		this.cinema = cinema;
		add(this.cinema);
		this.cinema.setVisible(true);
		// TownHall is the only child built without a distance argument.
		TownHall townHall = new TownHall("town_hall");
		this.townHall = townHall;
		add(this.townHall);
		this.townHall.setVisible(true);
		// The static flag is added hidden and non-interactive. The FlagPart added next is
		// positioned by the vector coordinates set on it.
		StaticObjectPart flag = new StaticObjectPart("flag", 310.0F);
		flag.interactive = false;
		flag.setVisible(false);
		add(flag);
		FlagPart flag2 = new FlagPart("flag2", 310.0F);
		flag2.vectorTopY = 860.0F;
		flag2.vectorHeight = 40.0F;
		flag2.vectorX = 650.0F;
		flag2.vectorY = 1030.0F;
		add(flag2);
		School school = new School("school", 310.0F);
		this.school = school;
		add(this.school);
		this.school.setVisible(true);
		SecondHouse secondHouse = new SecondHouse("second_line_house_2", 310.0F);
		this.secondHouse = secondHouse;
		add(this.secondHouse);
		this.secondHouse.setVisible(true);
		ThirdHouse thirdHouse = new ThirdHouse("second_line_house_3", 310.0F);
		this.thirdHouse = thirdHouse;
		add(this.thirdHouse);
		this.thirdHouse.setVisible(true);
	}
}
